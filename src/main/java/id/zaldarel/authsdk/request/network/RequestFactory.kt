/*
 * Creates BaseRequest objects that share one networking client and error adapter. After
 * setAuthClientInfo, each newly created request carries the value as the DrabeNex-Client header.
 * Requests created before it is set lack it.
 */
package id.zaldarel.authsdk.request.network

import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.request.internal.GsonAdapter

/**
 * Makes the requests of one API client, each carrying the client-info header once it is set.
 */
class RequestFactory<U : Exception> internal constructor(
    private val client: NetworkingClient,
    private val errorAdapter: ErrorAdapter<U>,
) {
    private var clientInfo: String? = null

    fun setAuthClientInfo(clientInfo: String) {
        this.clientInfo = clientInfo
    }

    /**
     * Without a timeout the client's own timeouts apply; the timed overloads add a whole-call
     * limit in milliseconds.
     */
    fun <T> get(url: String, resultAdapter: GsonAdapter<T>): Request<T, U> =
        create("GET", url, resultAdapter, null)

    fun <T> get(url: String, resultAdapter: GsonAdapter<T>, timeoutMs: Long): Request<T, U> =
        create("GET", url, resultAdapter, timeoutMs)

    fun <T> post(url: String, resultAdapter: GsonAdapter<T>): Request<T, U> =
        create("POST", url, resultAdapter, null)

    fun <T> post(url: String, resultAdapter: GsonAdapter<T>, timeoutMs: Long): Request<T, U> =
        create("POST", url, resultAdapter, timeoutMs)

    private fun <T> create(method: String, url: String, resultAdapter: GsonAdapter<T>, timeoutMs: Long?): Request<T, U> {
        val request = BaseRequest(method, url, client, resultAdapter, errorAdapter, timeoutMs)
        // Added first, so a later addHeader with the same name replaces it.
        clientInfo?.let { request.addHeader(CLIENT_INFO_HEADER, it) }
        return request
    }

    private companion object {
        const val CLIENT_INFO_HEADER = "DrabeNex-Client"
    }
}
