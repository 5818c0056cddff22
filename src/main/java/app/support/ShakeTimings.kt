package app.support

import java.util.concurrent.TimeUnit

/** Time limits of ShakeDetector, in the nanoseconds of sensor event timestamps. */
internal object ShakeTimings {
    /** Events closer together than this are ignored. */
    fun minIntervalNanos(): Long = TimeUnit.MILLISECONDS.toNanos(20)

    /** A pause longer than this without a counted reversal restarts the count. */
    fun resetWindowNanos(): Long = TimeUnit.SECONDS.toNanos(3)
}
