/*
 * Builds a screen-action pipeline when constructed: a ScreenCaptureHelper is made from the
 * context, and a ReportConsumer bound to this monitor subscribes to a PublishSubject. Callers pass
 * markers to the static onScreenAction, which forwards them to the private dispatch step; that
 * step ignores the marker and calls ScreenCaptureHelper.disableCapture.
 */
package com.component.secure

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

class ScreenActionMonitor(context: Context) {
    private val captureHelper: ScreenCaptureHelper
    private val screenActionSubject: PublishSubject<Any>

    init {
        startScreenThread()
        screenActionSubject = PublishSubject.create()
        PublishSubject.create<Any>()
        PublishSubject.create<Any>()
        PublishSubject.create<Any>()
        captureHelper = ScreenCaptureHelper(context)
        context.contentResolver
        HashMap<Any, Any>()
        subscribeScreenActions()
    }

    private fun startScreenThread() {
        HandlerThread("GD-Screen-Thread")
    }

    private fun subscribeScreenActions() {
        // The scheduler wraps an executor that posts each item to a Handler on the main looper, so
        // the consumer runs on the main thread.
        screenActionSubject.hide().observeOn(Schedulers.from { Handler(Looper.getMainLooper()).post(it) })
            .subscribe(ReportConsumer(this))
    }

    private fun dispatchScreenAction(marker: AbstractMarker) {
        ScreenCaptureHelper.disableCapture()
    }

    companion object {
        @JvmStatic
        fun onScreenAction(monitor: ScreenActionMonitor, marker: AbstractMarker) {
            monitor.dispatchScreenAction(marker)
        }
    }
}
