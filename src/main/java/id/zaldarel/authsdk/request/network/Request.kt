package id.zaldarel.authsdk.request.network

import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.Exception

/**
 * A request to the server, built up in place and sent by [start].
 */
interface Request<T, U : Exception> {
    fun addParameters(parameters: Map<String, String>): Request<T, U>

    fun addHeader(name: String, value: String): Request<T, U>

    /** Sends the request; the callback is called on the main thread. */
    fun start(callback: Callback<T, U>)
}
