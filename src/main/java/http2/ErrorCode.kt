package http2

/** The HTTP/2 error codes of a stream reset: OkHttp's enum, which Settings' ids also follow. */
typealias ErrorCode = okhttp3.internal.http2.ErrorCode
