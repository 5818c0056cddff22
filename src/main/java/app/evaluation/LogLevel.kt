/*
 * The two severities a Logger receives with each message.
 */
package app.evaluation

enum class LogLevel {
	ERROR,
	VERBOSE
}
