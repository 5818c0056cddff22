package com.component.secure

import android.content.Context
import android.os.HandlerThread

class ScreenActionMonitor(context: Context) {
    private val captureHelper: ScreenCaptureHelper
    private val screenActionSubject: xk.a_2

    init {
        startScreenThread()
        // Only this first subject is stored and subscribed; the other three calls return values
        // that are discarded.
        screenActionSubject = xk.a_2.j()
        xk.a_2.j()
        xk.a_2.j()
        xk.a_2.j()
        captureHelper = ScreenCaptureHelper(context)
        context.contentResolver
        HashMap<Any, Any>()
        // Subscription runs last, after both fields are assigned.
        subscribeScreenActions()
    }

    private fun startScreenThread() {
        HandlerThread("GD-Screen-Thread")
    }

    private fun subscribeScreenActions() {
        screenActionSubject.d().h(wk.a_2.a())
            .e(ReportConsumer(this))
    }

    private fun dispatchScreenAction(marker: AbstractMarker) {
        ScreenCaptureHelper.disableCapture()
    }

    companion object {
        @JvmStatic
        fun onScreenAction(monitor: ScreenActionMonitor, marker: AbstractMarker) {
            // Static entry point that reaches the private dispatchScreenAction.
            monitor.dispatchScreenAction(marker)
        }
    }
}
