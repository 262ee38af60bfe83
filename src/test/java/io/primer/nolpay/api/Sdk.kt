package io.primer.nolpay.api

import com.elterix.transit.rta.R
import com.elterix.transit.rta.Transit
import com.elterix.transit.rta.TransitInitProvider
import com.elterix.transit.rta.configuration.TransitAppSecretKeyHandler
import org.robolectric.Robolectric
import stubs.TransitServer

const val APP_ID = "merchant-app"
const val APP_SECRET = "merchant-secret"

/** Starts the SDK as the payment app does: Android creates the init provider, then the app calls initSDK. */
fun startSdk(secret: String = APP_SECRET, debug: Boolean = false) {
    // The provider is created first, as Android does before app code runs; Transit.context is read
    // only after that.
    Robolectric.setupContentProvider(TransitInitProvider::class.java)
    TransitServer.listen(Transit.context.getString(R.string.transit_sdk_server_url_sandbox))
    // The server holds only the real secret, so a different secret from the handler fails the
    // signature check.
    TransitServer.apps[APP_ID] = APP_SECRET
    PrimerNolPay.initSDK(true, debug, APP_ID, object : TransitAppSecretKeyHandler {
        override fun getAppSecretKeyFromServer(sdkId: String) = secret
    })
}
