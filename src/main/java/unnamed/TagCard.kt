/*
 * Pairs a card number with a uid; equality compares both strings.
 */
package unnamed

data class TagCard(
    val cardNumber: String,
    val uid: String,
)
