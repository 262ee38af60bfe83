/*
 * Data holders for NFC availability and for linked, unlinked or listed payment cards; none of them
 * has behavior.
 */
package io.primer.nolpay.api.models

enum class NfcStatus { NFC_ENABLED, NFC_DISABLED, NFC_UNSUPPORTED }

data class PrimerLinkCardMetadata(val linkPaymentCardToken: String, val maskedCardNumber: String?)

data class PrimerUnlinkCardMetadata(val unlinkPaymentCardToken: String, val cardNumber: String)

data class PrimerNolPaymentCard(val cardNumber: String)
