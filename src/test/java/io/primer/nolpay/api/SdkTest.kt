/*
 * Tests SDK start-up and request signing against TransitServer. It shows that a started SDK's
 * calls pass the server's signature check. It also checks that the debug flag decides whether
 * Logan writes debug lines, that a blank app id is refused at init, and that a wrong secret fails
 * signing. Log uploads go out without a signature header.
 */
package io.primer.nolpay.api

import android.util.Log
import com.elterix.transit.rta.api.Apis
import com.elterix.transit.rta.api.ErrorLog
import com.elterix.transit.rta.api.LogBusinessType
import com.elterix.transit.rta.configuration.TransitAppSecretKeyHandler
import io.primer.nolpay.api.exceptions.NolPaySdkException
import io.primer.nolpay.api.models.PrimerNolPaymentCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.TransitServer

@RunWith(RobolectricTestRunner::class)
class SdkTest {
    @Test
    fun initializedSdkSignsCallsTheServerAccepts() {
        startSdk()
        // An empty list proves the call got through, since TransitServer answers a bad signature
        // with a refusal instead of data.
        assertEquals(emptyList<PrimerNolPaymentCard>(), PrimerNolPay.getLinkedPaymentCards("500000001", "+971"))
    }

    @Test
    fun debugFlagTurnsSdkDebugLogOnAndOff() {
        // startSdk runs again on each pass, so this checks that initSDK sets the debug flag both
        // ways.
        for (debug in listOf(false, true)) {
            startSdk(debug = debug)
            // The log is cleared after start-up, so only lines from the call below are counted.
            ShadowLog.reset()
            PrimerNolPay.getLinkedPaymentCards("500000001", "+971")
            // Debug lines are looked for under the tag Logan; error lines don't count here.
            assertEquals(debug, ShadowLog.getLogsForTag("Logan").any { it.type == Log.DEBUG })
        }
    }

    @Test
    fun initWithoutAppIdIsRefused() {
        startSdk()
        val error = assertThrows(NolPaySdkException::class.java) {
            // A whitespace-only app id is enough for init to throw.
            PrimerNolPay.initSDK(true, false, " ", object : TransitAppSecretKeyHandler {
                override fun getAppSecretKeyFromServer(sdkId: String) = APP_SECRET
            })
        }
        assertEquals("ERROR_INIT_SDK", error.errorCode)
    }

    @Test
    fun callSignedWithAnotherSecretIsRefused() {
        // The handler returns a secret other than the APP_SECRET the server holds, so the server's
        // SHA-256 differs from x-snbps-sign.
        startSdk(secret = "not-the-secret")
        val error = assertThrows(NolPaySdkException::class.java) { PrimerNolPay.getLinkedPaymentCards("500000001", "+971") }
        // The server's refusal message reaches the caller unchanged as the exception message.
        assertEquals("signature mismatch", error.message)
    }

    @Test
    fun logUploadGoesOutUnsigned() {
        startSdk()
        // The upload goes through Apis.logApi directly, not through PrimerNolPay.
        Apis.logApi().uploadLogs(listOf(ErrorLog(LogBusinessType.OTHERS, IllegalStateException("tag closed twice"))))
        val (body, signed) = TransitServer.logs.last()
        // The server records whether an x-snbps-sign header came with each upload; this one had
        // none.
        assertFalse(signed)
        assertTrue(body.contains("tag closed twice"))
    }
}
