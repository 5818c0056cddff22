package http2

import java.io.IOException

/**
 * Thrown when a stream was reset, carrying the associated error code.
 */
class StreamResetException(
        @JvmField val errorCode: ErrorCode
) : IOException("stream was reset: $errorCode")
