/*
 * Pairs a log level with an enabled flag, compared by value.
 */
package debugger

internal data class DebuggerConfig(val logLevel: Int, val isEnabled: Boolean)
