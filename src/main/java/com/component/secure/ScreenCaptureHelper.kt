/*
 * Creates a SharedPrefsStore when constructed and offers a static disableCapture hook that
 * ScreenActionMonitor calls.
 */
package com.component.secure

import android.content.Context

class ScreenCaptureHelper(context: Context) {
    init {
        SharedPrefsStore(context)
    }

    companion object {
        @JvmStatic
        fun disableCapture() {
            throw null!!
        }
    }
}
