/*
 * Reports crashes, ANRs and custom events through a single Sentry Hub held in this object. init
 * must run first, because until then hub is null and every send, log or ANR report does nothing.
 * The first init creates the options, event processors and Hub, then registers the
 * uncaught-exception handler with them. Every init adds the library package to the whitelist and
 * starts the ANR watchdog if it is not running.
 */
package id.co.solneto.common.crash_report

import com.github.anrwatchdog.ANRWatchDog

import android.content.Context

import id.co.solneto.common.crash_report.eventProcessor.AndroidEventProcessor
import id.co.solneto.common.crash_report.eventProcessor.ClientInfoEventProcessor
import id.co.solneto.common.crash_report.eventProcessor.FilterEventProcessor

import io.sentry.Hub
import io.sentry.SentryEvent
import io.sentry.UncaughtExceptionHandlerIntegration as UncaughtExceptionHandler
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.SentryAndroidOptions

object CrashReportImpl : CrashReportApi<SentryEvent> {
    internal const val CLIENT_ID_KEY = "client_id"
    private var sentryOptions: SentryAndroidOptions? = null

    /**
     * Package names kept as a set, so adding one twice through addPackage or init has no effect.
     */
    internal var whitelistedPackages: MutableSet<String> = mutableSetOf(
        "id.co.solneto",
        "id.zaldarel",
        "sqe.common",
    )

    internal var hub: Hub? = null

    private var uncaughtExceptionHandler = UncaughtExceptionHandler()

    // Reports app-not-responding errors and flushes them right away.
    private val anrWatchDog = ANRWatchDog(3000)
            .setIgnoreDebugger(true)
            .setReportMainThreadOnly()
            .setANRListener { anrEvent ->
                hub?.let {
                    it.captureEvent(SentryEvent(anrEvent))
                    // The flush waits up to the configured timeout, or 5000 ms when options are
                    // unset, so the ANR report is sent before the app may be killed.
                    it.flush(sentryOptions?.flushTimeoutMillis ?: 5000)
                }
            }
    override fun sendEvent(event: SentryEvent) {
        hub?.captureEvent(event)
    }

    override fun sendEvent(event: String) {
        // The string becomes the message of a new Throwable, so Sentry records it as an exception
        // event.
        hub?.captureEvent(SentryEvent(Throwable(event)))
    }

    override fun sendEvent(event: String, message: String) {
        // The second string is attached as the cause of the event's throwable.
        hub?.captureEvent(SentryEvent(Throwable(event, Throwable(message))))
    }

    override fun sendEvent(event: String, throwable: Throwable?) {
        hub?.captureEvent(SentryEvent(Throwable(event, throwable)))
    }
    
    override fun sendEvent(event: String, throwable: Throwable?, extras: Map<String, Any>) {
        hub?.captureEvent(
            SentryEvent(Throwable(event, throwable)).apply {
                setExtras(extras)
            }
        )
    }

    override fun addLog(tag: String?, logMessage: String) {
        // The tag is not used, and only the message text becomes a breadcrumb.
        hub?.addBreadcrumb(logMessage)
    }

    fun addPackage(packageName: String) {
        whitelistedPackages.add(packageName)
    }

    fun init(context: Context, clientId: String, sentryDsn: String, libraryPackageName: String) {
        addPackage(libraryPackageName)

        // Only the first call builds a Hub, so clientId and sentryDsn from later calls are
        // ignored.
        if (sentryOptions == null) {
            val options = SentryAndroidOptions().apply {
                dsn = sentryDsn

                addEventProcessor(FilterEventProcessor())
                addEventProcessor(
                    AndroidEventProcessor(
                        context,
                        BuildInfoProvider(AndroidLogger()),
                        SentryAndroidOptions()
                    )
                )
                addEventProcessor(ClientInfoEventProcessor(clientId))
            }

            val newHub = Hub(options)
            // Registration happens before hub is set, so send calls stay no-ops until the handler
            // is in place.
            uncaughtExceptionHandler.register(newHub, options)
            hub = newHub
            sentryOptions = options
        }

        // A thread can be started only once, so this check avoids an IllegalThreadStateException
        // on a repeated init.
        if (!anrWatchDog.isAlive) {
            anrWatchDog.start()
        }
    }

    override fun sendCrashReport(exception: Exception) {
        hub?.captureException(exception)
    }

    override fun sendMessage(message: String) {
        hub?.captureMessage(message)
    }
}
