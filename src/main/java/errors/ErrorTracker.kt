package errors

import com.moengage.core.internal.logger.Logger

internal object ErrorTracker {

    /** Reports the error when the condition does not hold. */
    fun track(error: Throwable, condition: () -> Boolean) {
        if (!condition()) {
            Logger.e(1, error) { "Core_ErrorTracker track() : ${error.message}" }
        }
    }
}
