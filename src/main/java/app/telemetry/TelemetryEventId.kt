/*
 * Holds an event's type, message and optional kind, compared by value.
 */
package app.telemetry

internal data class TelemetryEventId(
	val type: TelemetryEventType,
	val message: String,
	val kind: String?
)
