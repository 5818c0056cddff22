/*
 * Maps TelemetryEvent subtypes to telemetry ids and types. Log events keep their message, and an
 * ErrorEvent also keeps its second string. MetricEvent gets an empty message and null.
 * ConfigurationEvent and ApiUsageEvent are checked only for their TelemetryEventType.
 */
package app.telemetry

import app.events.TelemetryEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelemetryEventMapperTest {
    @Test
    fun eventsMapToTheirTypeAndOnlyLogEventsKeepMessages() {
        // The ErrorEvent's second argument becomes the third field of its TelemetryEventId.
        assertEquals(
            TelemetryEventId(TelemetryEventType.ERROR, "boom", "IOException"),
            TelemetryEvent.LogEvent.ErrorEvent("boom", "IOException").toTelemetryEventId()
        )
        assertEquals(
            TelemetryEventId(TelemetryEventType.DEBUG, "hello", null),
            TelemetryEvent.LogEvent.DebugEvent("hello").toTelemetryEventId()
        )
        assertEquals(TelemetryEventId(TelemetryEventType.METRIC, "", null), TelemetryEvent.MetricEvent.toTelemetryEventId())
        assertEquals(TelemetryEventType.CONFIGURATION, TelemetryEvent.ConfigurationEvent.toTelemetryEventType())
        assertEquals(TelemetryEventType.API_USAGE, TelemetryEvent.ApiUsageEvent.toTelemetryEventType())
    }
}
