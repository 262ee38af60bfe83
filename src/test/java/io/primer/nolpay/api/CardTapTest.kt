/*
 * Tests the card-tap calls of PrimerNolPay against a NolCard image and TransitServer. It covers
 * the link token of a tapped card, a payment that debits the purse, and refusals for an unknown
 * transaction and for a card taken away. The SDK is started before each test, and each test
 * instance issues its own card holding 5000.
 */
package io.primer.nolpay.api

import io.primer.nolpay.api.exceptions.NolPaySdkException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.NolCard
import stubs.TransitServer

@RunWith(RobolectricTestRunner::class)
class CardTapTest {
    /**
     * The purse is stored with 32768 added, so this card holds 5000 + 32768.
     */
    private val card = NolCard.issue(1234567890L, 5000)

    @Before
    fun setUp() = startSdk()

    @Test
    fun linkTokenComesForTheTappedCard() {
        val metadata = PrimerNolPay.getLinkPaymentCardToken(card.tag())
        // Card number 1234567890 comes back masked to its last four digits.
        assertEquals("******7890", metadata.maskedCardNumber)
        assertTrue(metadata.linkPaymentCardToken.isNotBlank())
    }

    @Test
    fun paymentDebitsTheCard() {
        TransitServer.transactions["TX-1"] = 1500
        assertTrue(PrimerNolPay.createPayment(card.tag(), "TX-1"))
        // Worked example: 5000 minus the registered 1500 leaves 3500, which is stored as 3500 +
        // 32768.
        assertEquals(3500 + 32768, card.values["004078/01"])
    }

    @Test
    fun unknownTransactionOrLostCardIsRefused() {
        val unknown = assertThrows(NolPaySdkException::class.java) { PrimerNolPay.createPayment(card.tag(), "TX-unknown") }
        assertEquals("ERROR_SERVER", unknown.errorCode)
        // With present false, the card's transceive throws TagLostException, which the SDK reports
        // as ERROR_NFC_DISCONNECT.
        card.present = false
        TransitServer.transactions["TX-2"] = 100
        val lost = assertThrows(NolPaySdkException::class.java) { PrimerNolPay.createPayment(card.tag(), "TX-2") }
        assertEquals("ERROR_NFC_DISCONNECT", lost.errorCode)
        // The purse still holds 5000, so neither refusal debited the card.
        assertEquals(5000 + 32768, card.values["004078/01"])
    }
}
