package app.evaluation

/** Receives the messages LogManager fans out. */
interface Logger {
	fun log(logLevel: LogLevel, throwable: Throwable?, message: () -> String)
}
