/*
 * A Sentry event processor that fills in the app, device and operating system contexts from the
 * package, its label and the Build fields. It fills each one only when the event lacks it, and it
 * passes every event on without dropping any.
 */
package id.co.solneto.common.crash_report.eventProcessor

import android.content.Context
import android.os.Build
import io.sentry.EventProcessor
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.App
import io.sentry.protocol.Device
import io.sentry.protocol.OperatingSystem

/**
 * Adds the app, device and operating system the event happened on.
 */
class AndroidEventProcessor(
    context: Context,
    private val buildInfoProvider: BuildInfoProvider,
    options: SentryAndroidOptions,
) : EventProcessor {
    /**
     * Falls back to the given context when applicationContext is null.
     */
    private val context: Context = context.applicationContext ?: context

    override fun process(event: SentryEvent, hint: Hint): SentryEvent {
        val contexts = event.contexts
        // Each context is set only when it is missing, so values already on the event are kept.
        if (contexts.app == null) {
            contexts.setApp(App().apply {
                appIdentifier = context.packageName
                appName = context.applicationInfo.loadLabel(context.packageManager).toString()
            })
        }
        if (contexts.device == null) {
            contexts.setDevice(Device().apply {
                manufacturer = Build.MANUFACTURER
                model = Build.MODEL
                brand = Build.BRAND
            })
        }
        if (contexts.operatingSystem == null) {
            contexts.setOperatingSystem(OperatingSystem().apply {
                name = "Android"
                version = Build.VERSION.RELEASE
                build = Build.DISPLAY
                setRooted(null)
                kernelVersion = System.getProperty("os.version")
            })
            // The Android SDK tag is added only when this processor also built the operating
            // system context.
            event.setTag("android.sdk", buildInfoProvider.sdkInfoVersion.toString())
        }
        return event
    }
}
