/*
 * Builds GET requests. get pairs a URL with a Gson adapter, addHeader collects headers, and start
 * runs load on a shared daemon pool, then calls the callback on that pool thread with the parsed
 * result or the exception. getInstance hands out one shared Api.
 */
package id.co.solneto.common.network.impl

import id.co.solneto.common.network.api.Callback
import id.co.solneto.common.network.exception.InvalidJsonException
import okhttp3.OkHttpClient
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The common SDK's HTTP client (OkHttp); requests run on a background thread, which also calls
 * the callback.
 */
class Api private constructor() {
    /**
     * One client serves all requests, with 10-second connect and read timeouts.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    fun <T> get(url: String, adapter: GsonAdapter<T>): ApiRequest<T> = ApiRequest(url, adapter)

    inner class ApiRequest<T> internal constructor(private val url: String, private val adapter: GsonAdapter<T>) {
        private val headers = mutableMapOf<String, String>()

        fun addHeader(name: String, value: String): ApiRequest<T> {
            headers[name] = value
            return this
        }

        fun start(callback: Callback<T, Exception>) {
            // onSuccess is called outside the try, so an exception thrown by the callback is not
            // turned into an onFailure call.
            executor.execute {
                val result = try {
                    load()
                } catch (e: Exception) {
                    callback.onFailure(e)
                    return@execute
                }
                callback.onSuccess(result)
            }
        }

        private fun load(): T {
            val request = okhttp3.Request.Builder().url(url)
            headers.forEach { (name, value) -> request.header(name, value) }
            // use closes the response once the body has been read.
            client.newCall(request.build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // A non-2xx status fails before any parsing, and the body is kept on the
                // exception.
                if (!response.isSuccessful) {
                    throw InvalidJsonException("HTTP ${response.code}", body, response.code)
                }
                // Parse errors and a null result both become InvalidJsonException. For example, an
                // empty 200 body parses to null and throws "Empty answer".
                return try {
                    adapter.fromJson(body)
                } catch (e: Exception) {
                    throw InvalidJsonException("Invalid JSON answer", body, response.code, e)
                } ?: throw InvalidJsonException("Empty answer", body, response.code)
            }
        }
    }

    companion object {
        private val sharedApi by lazy { Api() }
        /**
         * Daemon threads don't keep the process alive for pending requests, and the cached pool
         * reuses idle threads.
         */
        private val executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "solneto-api").apply { isDaemon = true }
        }

        @JvmStatic
        fun getInstance(): Api = sharedApi
    }
}
