package id.co.solneto.common.crash_report.eventProcessor

import id.co.solneto.common.crash_report.CrashReportImpl
import io.sentry.EventProcessor
import io.sentry.Hint
import io.sentry.SentryEvent

/**
 * Tags each event with the client id of the app that sent it.
 */
class ClientInfoEventProcessor(private val clientId: String) : EventProcessor {
    override fun process(event: SentryEvent, hint: Hint): SentryEvent {
        event.setTag(CrashReportImpl.CLIENT_ID_KEY, clientId)
        return event
    }
}
