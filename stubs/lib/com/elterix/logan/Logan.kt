// Stand-in for the Logan logging library (not served by any registry): hands each line on to android.util.Log.
package com.elterix.logan

import android.util.Log

object Logan {
    private const val TAG = "Logan"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String?, error: Throwable? = null) {
        Log.e(TAG, message, error)
    }

    fun error(error: Throwable) {
        error(error.message, error)
    }
}
