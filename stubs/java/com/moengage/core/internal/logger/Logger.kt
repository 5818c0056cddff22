// Stand-in for the MoEngage core SDK's logger (com.moengage.core.internal.logger.Logger): writes
// to android.util.Log when the message's level is within the instance's log config. Levels:
// 1 error, 2 warn, 3 info, 4 debug, 5 verbose.
package com.moengage.core.internal.logger

import android.util.Log
import app.config.LogConfig

class Logger internal constructor(private val tag: String, private val config: () -> LogConfig) {

    fun d(level: Int = VERBOSE, throwable: Throwable? = null, logData: (() -> Any?)? = null, msg: () -> String) {
        if (level > config().level) return
        val data = logData?.invoke()
        print(tag, level, throwable, if (data == null) msg() else "${msg()} $data")
    }

    fun log(level: Int = VERBOSE, throwable: Throwable? = null, msg: () -> String) = d(level, throwable, null, msg)

    companion object {
        private const val VERBOSE = 5

        /** The form Kotlin compiles default arguments to: bits of mask mark level, throwable and logData as defaulted. */
        @JvmStatic
        fun d(logger: Logger, level: Int, throwable: Throwable?, logData: (() -> Any?)?, message: () -> String, mask: Int, marker: Any?) {
            logger.d(
                if (mask and 1 != 0) VERBOSE else level,
                if (mask and 2 != 0) null else throwable,
                if (mask and 4 != 0) null else logData,
                message
            )
        }

        /** The static form with the level (verbose when left out). */
        fun d(logger: Logger, level: Int = VERBOSE, msg: () -> String) = logger.d(level, null, null, msg)

        /** Logs outside any SDK instance. */
        @JvmStatic
        fun e(level: Int = VERBOSE, throwable: Throwable? = null, message: () -> String) {
            print("MoEngage", level, throwable, message())
        }

        private fun print(tag: String, level: Int, throwable: Throwable?, message: String) {
            val priority = when (level) {
                1 -> Log.ERROR
                2 -> Log.WARN
                3 -> Log.INFO
                4 -> Log.DEBUG
                else -> Log.VERBOSE
            }
            Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
        }
    }
}
