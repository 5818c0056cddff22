/*
 * Flat names for the five kinds that TelemetryEvent models as classes.
 */
package app.telemetry

enum class TelemetryEventType {
	DEBUG,
	ERROR,
	CONFIGURATION,
	METRIC,
	API_USAGE
}
