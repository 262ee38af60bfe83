package com.elterix.transit.rta.configuration

import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException

class TransitConfiguration private constructor(
    val sandbox: Boolean,
    val debug: Boolean,
    val appId: String,
    val appSecretKeyHandler: TransitAppSecretKeyHandler
) {
    class Builder {
        private var sandbox = false
        private var debug = false
        private var appId = ""
        private var handler: TransitAppSecretKeyHandler? = null

        fun enableSandbox(enable: Boolean) = apply { sandbox = enable }

        fun enableDebug(enable: Boolean) = apply { debug = enable }

        fun setAppID(appId: String) = apply { this.appId = appId }

        fun setAppSecretKeyHandler(handler: TransitAppSecretKeyHandler) = apply { this.handler = handler }

        fun build(): TransitConfiguration {
            val handler = handler
            if (appId.isBlank() || handler == null) {
                throw TransitException(TransitErrorCode.ERROR_INIT_SDK, Transit.context.getString(R.string.transit_sdk_error_init_configuration))
            }
            return TransitConfiguration(sandbox, debug, appId, handler)
        }
    }

    companion object {
        /**
         * The CPLC of the phone's secure element, which only a digital card has; a physical card has none
         */
        @JvmStatic
        fun getCPLC(): String? = null
    }
}

/**
 * Implemented by the app: fetches the app secret for this SDK install from the merchant's server
 */
interface TransitAppSecretKeyHandler {
    fun getAppSecretKeyFromServer(sdkId: String): String
}
