package com.component.secure

import android.util.Log

object Logger2 {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun logError(msg: String) {
        Log.e("SecureClient", msg)
    }
}
