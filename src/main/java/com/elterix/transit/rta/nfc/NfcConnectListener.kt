/*
 * Forwards NfcHelper connect and disconnect events on the main thread to the callback from
 * helper.getCallbackRef(), as onSuccess(true) for connect and onSuccess(false) for disconnect.
 */
package com.elterix.transit.rta.nfc

import com.elterix.transit.rta.TransitCallback
import com.elterix.transit.rta.TransitErrorCode
import com.elterix.transit.rta.TransitException
import com.elterix.transit.rta.utils.AppUtils

internal class NfcConnectListener(private val helper: NfcHelper) : NfcHelper.ConnectListener {

  override fun onConnected() {
    // The catch sees only exceptions that escape the runOnMainThread call itself, and then reports
    // onFail on the main thread instead.
    try {
      AppUtils.runOnMainThread { notifyConnected(helper) }
    } catch (e: Exception) {
      AppUtils.runOnMainThread { notifyConnectFailed(helper, e) }
    }
  }

  override fun onDisconnected() {
    try {
      AppUtils.runOnMainThread { notifyDisconnected(helper) }
    } catch (e: Exception) {
      AppUtils.runOnMainThread { notifyDisconnectFailed(helper, e) }
    }
  }

  companion object {

    private fun notifyConnected(helper: NfcHelper) {
      // If getCallbackRef() or its get() returns null, the event is dropped without notice.
      helper.getCallbackRef()?.get()?.onSuccess(true)
    }

    private fun notifyConnectFailed(helper: NfcHelper, e: Exception) {
      // The error message is taken from the caught exception, so it may be null.
      helper.getCallbackRef()?.get()?.onFail(TransitException(errorCode = TransitErrorCode.ERROR_CALLED, message = e.message))
    }

    private fun notifyDisconnected(helper: NfcHelper) {
      helper.getCallbackRef()?.get()?.onSuccess(false)
    }

    private fun notifyDisconnectFailed(helper: NfcHelper, e: Exception) {
      helper.getCallbackRef()?.get()?.onFail(TransitException(errorCode = TransitErrorCode.ERROR_CALLED, message = e.message))
    }
  }
}
