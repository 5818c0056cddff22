package utils

import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

internal object DateUtils {

    /** Now as an ISO-8601 UTC time, e.g. 2025-01-31T10:00:00.123Z. */
    fun currentTimestamp(): String = Instant.now().toString()

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    fun currentMillis(): Long = currentTimeMillis()

    fun currentSeconds(): Long = currentTimeMillis() / 1000

    /** Seconds since the epoch of an ISO-8601 time with offset, e.g. 2025-01-31T10:00:00Z. */
    fun secondsFromTimeString(time: String): Long = OffsetDateTime.parse(time).toEpochSecond()

    /** Whether the text is an ISO-8601 time with offset, e.g. 2025-01-31T10:00:00Z. */
    fun isDate(text: String): Boolean = try {
        OffsetDateTime.parse(text)
        true
    } catch (e: DateTimeParseException) {
        false
    }
}
