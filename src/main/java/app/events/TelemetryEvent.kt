package app.events

/** The SDK's own telemetry: log events carry a message, the others only their kind. */
sealed class TelemetryEvent {
	sealed class LogEvent : TelemetryEvent() {
		class DebugEvent(val message: String) : LogEvent()

		class ErrorEvent(val message: String, val kind: String?) : LogEvent()
	}

	object ConfigurationEvent : TelemetryEvent()

	object MetricEvent : TelemetryEvent()

	object ApiUsageEvent : TelemetryEvent()
}
