package com.elterix.transit.rta

import android.content.Context
import com.elterix.logan.Logan
import com.elterix.transit.rta.configuration.TransitConfiguration
import com.elterix.transit.rta.module.payment.TransitPayment
import com.elterix.transit.rta.nfc.NfcHelper
import com.elterix.transit.rta.utils.AppUtils
import com.elterix.transit.rta.utils.DigitalStorage

object Transit {
    /**
     * The application context, captured by [TransitInitProvider] when the app starts
     */
    lateinit var context: Context
        internal set

    internal lateinit var configuration: TransitConfiguration

    /**
     * Configures the SDK and stores the app secret that signs every server call
     */
    fun initSDK(configuration: TransitConfiguration) {
        Logan.setDebug(configuration.debug)
        DigitalStorage.instance.initPreferences()
        val secretKey = configuration.appSecretKeyHandler.getAppSecretKeyFromServer(AppUtils.UUID)
        DigitalStorage.instance.putEncryptedString("InitSDKCheckerIntercept.KEY_APP_SECRET_KEY", secretKey)
        this.configuration = configuration
    }

    fun getPaymentInstance() = TransitPayment

    internal fun getTransitInstance() = NfcHelper.getInstance()
}
