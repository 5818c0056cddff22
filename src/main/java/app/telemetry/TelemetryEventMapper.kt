/*
 * Turns telemetry events into their type and into a TelemetryEventId.
 */
package app.telemetry

import app.events.TelemetryEvent

internal fun TelemetryEvent.toTelemetryEventId(): TelemetryEventId {
	// Only error events keep a kind, only log events keep a message, and all other events get an
	// empty message and a null kind.
	return when (this) {
		is TelemetryEvent.LogEvent.ErrorEvent -> {
			this.run {
				TelemetryEventId(type = toTelemetryEventType(), message = message, kind = kind)
			}
		}

		is TelemetryEvent.LogEvent.DebugEvent -> {
			this.run {
				TelemetryEventId(type = toTelemetryEventType(), message = message, kind = null)
			}
		}

		else -> TelemetryEventId(type = toTelemetryEventType(), message = "", kind = null)
	}
}

internal fun TelemetryEvent.toTelemetryEventType(): TelemetryEventType {
	// This when is used as an expression with no else branch, so the compiler requires these five
	// branches to cover every TelemetryEvent subtype.
	return when (this) {
		is TelemetryEvent.LogEvent.DebugEvent -> TelemetryEventType.DEBUG
		is TelemetryEvent.LogEvent.ErrorEvent -> TelemetryEventType.ERROR
		is TelemetryEvent.ConfigurationEvent -> TelemetryEventType.CONFIGURATION
		is TelemetryEvent.MetricEvent -> TelemetryEventType.METRIC
		is TelemetryEvent.ApiUsageEvent -> TelemetryEventType.API_USAGE
	}
}
