// Stand-in for the Logan logging library (not served by any registry): hands each line on to android.util.Log.
package com.elterix.logan

import android.util.Log

object Logan {
    private const val TAG = "Logan"
    private var debug = true

    /** With debug off, debug lines are dropped; errors are always written. */
    fun setDebug(enable: Boolean) {
        debug = enable
    }

    fun debug(message: String) {
        if (debug) Log.d(TAG, message)
    }

    fun error(message: String?, error: Throwable? = null) {
        Log.e(TAG, message, error)
    }

    fun error(error: Throwable) {
        error(error.message, error)
    }
}
