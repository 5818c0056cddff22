/*
 * Writes to Logcat: log at debug level under the caller's tag, and logError at error level under
 * the tag SecureClient.
 */
package com.component.secure

import android.util.Log

object SecureLogger {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun logError(msg: String) {
        Log.e("SecureClient", msg)
    }
}
