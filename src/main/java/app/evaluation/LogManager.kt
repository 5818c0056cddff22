package app.evaluation

/**
 * A singleton object responsible for managing SDK logs.
 */
object LogManager {
	private var loggers = mutableMapOf<String, Logger>()

	/**
	 * Logs a message with the given [logLevel] and optional [throwable].
	 *
	 * @param logLevel The log level for the message.
	 * @param throwable An optional throwable to include in the log.
	 * @param message A function that generates the log message.
	 */
	fun log(
		logLevel: LogLevel = LogLevel.VERBOSE,
		throwable: Throwable? = null,
		message: () -> String
	) {
		// Every registered logger receives the same lazy message; with none registered, nothing is
		// logged.
		loggers.forEach { (_: String, logger: Logger) ->
			logger.log(logLevel, throwable, message)
		}
	}

	fun registerLogger(key: String, logger: Logger) {
		// The first logger under a key is kept; later registrations with that key are ignored.
		if (loggers[key] == null) {
			loggers[key] = logger
		}
	}
}
