package id.zaldarel.authsdk.request.network

import java.io.Reader

/**
 * Turns a failed request into the SDK's error type U.
 */
interface ErrorAdapter<U> {
    fun fromRawResponse(statusCode: Int, bodyText: String, headers: Map<String, List<String>>): U

    fun fromJsonResponse(statusCode: Int, reader: Reader): U

    fun fromException(cause: Throwable): U
}
