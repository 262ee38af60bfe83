package io.primer.nolpay.api

import android.app.Activity
import android.content.Intent
import android.nfc.Tag

import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitNfcStatus

import io.primer.nolpay.api.models.NfcStatus

object PrimerNolPayNfcUtils {

    /**
     * Enable NFC tag handling via foreground dispatch
     * @param requestCode the foreground dispatch request code to ensure it only handles NFC intents coming in from the NOL payment SDK.
     * @see Transit.getPaymentInstance().enableForegroundDispatch
     */
    fun enableForegroundDispatch(activity: Activity, requestCode: Int) {
        Transit.getPaymentInstance().enableForegroundDispatch(activity, requestCode)
    }

    /**
     * Disable NFC tag handling in case the Activity is leaving RESUMED state or when the Activity will cease to handle intents
     * @see Transit.getPaymentInstance().disableForegroundDispatch
     */
    fun disableForegroundDispatch(activity: Activity) {
        Transit.getPaymentInstance().disableForegroundDispatch(activity)
    }

    /**
     * Gets the latest NFC tag
     * @param intent The intent passed through Activity.OnNewIntent
     * @return The current NFC tag if it's valid
     * @see Transit.getPaymentInstance().getAvailableTag
     */
    fun getAvailableTag(intent: Intent?): Tag? {
        return Transit.getPaymentInstance().getAvailableTag(intent)
    }

    /**
     * Get the current status of the user's NFC reader
     * @see Transit.getTransitInstance().nfcStatus
     */
    val nfcStatus: NfcStatus
        get() = when (Transit.getTransitInstance().nfcStatus) {
            TransitNfcStatus.NFC_ENABLE -> NfcStatus.NFC_ENABLED
            TransitNfcStatus.NFC_DISABLE -> NfcStatus.NFC_DISABLED
            TransitNfcStatus.NFC_UNSUPPORTED -> NfcStatus.NFC_UNSUPPORTED
        }
}
