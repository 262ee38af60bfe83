/*
 * Tests linking and unlinking payment cards for a mobile number against TransitServer. Each link
 * reads a token from a tapped card, then asks for a one-time code. The test reads back the code
 * the server recorded in sentCodes under region code plus mobile. It covers listing and unlinking
 * cards, and refusing a wrong code without linking anything.
 */
package io.primer.nolpay.api

import io.primer.nolpay.api.exceptions.NolPaySdkException
import io.primer.nolpay.api.models.PrimerNolPaymentCard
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
class LinkTest {
    private val mobile = "501234567"

    @Before
    fun setUp() = startSdk()

    /**
     * Issues a fresh card with zero balance and walks the whole link flow for the shared mobile.
     * It returns what linkPaymentCard returns.
     */
    private fun link(cardNumber: Long): Boolean {
        val token = PrimerNolPay.getLinkPaymentCardToken(NolCard.issue(cardNumber, 0).tag()).linkPaymentCardToken
        assertTrue(PrimerNolPay.getLinkPaymentCardOTP(mobile, "+971", token))
        return PrimerNolPay.linkPaymentCard(token, TransitServer.sentCodes.getValue("+971$mobile"))
    }

    @Test
    fun cardsLinkListAndUnlink() {
        assertTrue(link(1111111111L))
        assertTrue(link(2222222222L))
        // Cards come back in the order they were linked.
        assertEquals(listOf("1111111111", "2222222222"), PrimerNolPay.getLinkedPaymentCards(mobile, "+971").map(PrimerNolPaymentCard::cardNumber))

        // Asking to unlink sends a new code to the same mobile, which replaces its entry in
        // sentCodes.
        val unlink = PrimerNolPay.getUnlinkPaymentCardOTP(mobile, "+971", "1111111111")
        assertEquals("1111111111", unlink.cardNumber)
        assertTrue(PrimerNolPay.unlinkPaymentCard("1111111111", TransitServer.sentCodes.getValue("+971$mobile"), unlink.unlinkPaymentCardToken))
        assertEquals(listOf(PrimerNolPaymentCard("2222222222")), PrimerNolPay.getLinkedPaymentCards(mobile, "+971"))
    }

    @Test
    fun wrongOneTimeCodeIsRefused() {
        val token = PrimerNolPay.getLinkPaymentCardToken(NolCard.issue(3333333333L, 0).tag()).linkPaymentCardToken
        PrimerNolPay.getLinkPaymentCardOTP("509999999", "+971", token)
        // Adding one modulo 1,000,000 never gives back the sent code; 999999 wraps to 0. The %06d
        // format below keeps it six digits, so 0 is sent as 000000.
        val wrong = (TransitServer.sentCodes.getValue("+971509999999").toInt() + 1) % 1_000_000
        val error = assertThrows(NolPaySdkException::class.java) { PrimerNolPay.linkPaymentCard(token, "%06d".format(wrong)) }
        assertEquals("wrong one-time code", error.message)
        // The refused link leaves no card linked to that mobile.
        assertEquals(emptyList<PrimerNolPaymentCard>(), PrimerNolPay.getLinkedPaymentCards("509999999", "+971"))
    }
}
