package id.co.solneto.common.crash_report.eventProcessor

import id.co.solneto.common.crash_report.CrashReportImpl
import io.sentry.EventProcessor
import io.sentry.Hint
import io.sentry.SentryEvent

/**
 * Keeps only the events whose error went through the whitelisted packages (the SDKs), so the host
 * app's own crashes are not reported.
 */
class FilterEventProcessor : EventProcessor {
    override fun process(event: SentryEvent, hint: Hint): SentryEvent? {
        var error: Throwable? = event.throwable ?: return event
        while (error != null) {
            if (error.stackTrace.any { frame ->
                    CrashReportImpl.whitelistedPackages.any { frame.className.startsWith("$it.") }
                }) {
                return event
            }
            error = error.cause
        }
        return null
    }
}
