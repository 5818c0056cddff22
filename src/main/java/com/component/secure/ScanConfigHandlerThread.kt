package com.component.secure

import android.content.Context
import android.os.HandlerThread
import android.os.Message
import androidx.annotation.RestrictTo

/**
 * Background worker thread that seeds the [ScanConfigHandler] with one
 * initial dispatch message per [ScanConfigRequestType] at startup.
 *
 * Upon preparation, a handler is created with the current app context,
 * nonce encryptor, response listener, and device context manager.
 *
 * @param context The runtime context used for resources and device identity.
 * @param encryptor The nonce encryptor used by the handler.
 * @param responseListener Listener for processing network responses.
 * @param contextManager Manager that provides the device context.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ScanConfigHandlerThread(
    private val context: Context,
    private val encryptor: TokenEncryptor,
    private val responseListener: ScanConfigCallback,
    private val contextManager: DeviceContextManager
) : HandlerThread("ScanConfigHandlerThread") {

    /**
     * Runs on this thread once its looper exists, so the handler is bound to this thread's queue.
     */
    override fun onLooperPrepared() {
        val looper = this.looper
        val handler = ScanConfigHandler(context, encryptor, responseListener, contextManager, looper)
        ScanConfigRequestType.allTypes().forEach {
            val message = Message.obtain().apply {
                // 1 must equal NetworkJobHandler's start code. Each type is sent once here and
                // then reschedules itself after each successful request.
                what = 1
                obj = it
            }
            handler.sendMessage(message)
        }
    }
}
