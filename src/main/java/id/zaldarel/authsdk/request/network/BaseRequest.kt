/*
 * Gathers parameters and headers until start, then runs execute on a shared background pool and
 * posts the outcome to the main thread. execute loads through the NetworkingClient and reads a 2xx
 * body with the result adapter. For an IO failure or any other status, it throws what the error
 * adapter builds. start catches what was thrown and hands it to onFailure. Parameters and headers
 * are copied when execute runs.
 */
package id.zaldarel.authsdk.request.network

import android.os.Handler
import android.os.Looper
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.request.internal.GsonAdapter
import java.io.IOException
import java.io.StringReader
import java.util.concurrent.Executors

/**
 * A request sent on a background thread through the [NetworkingClient]; a 2xx answer is read by
 * the result adapter, anything else by the error adapter.
 */
open class BaseRequest<T, U : Exception> internal constructor(
    private val method: String,
    private val url: String,
    private val client: NetworkingClient,
    private val resultAdapter: GsonAdapter<T>,
    private val errorAdapter: ErrorAdapter<U>,
    private val timeoutMs: Long? = null,
) : Request<T, U> {
    /**
     * Values are Any so addParameter can carry non-strings. DefaultClient writes them with
     * toString in a query or form, or as JSON values in a JSON body.
     */
    private val parameters = mutableMapOf<String, Any>()
    private val headers = mutableMapOf<String, String>()

    override fun addParameters(parameters: Map<String, String>): Request<T, U> {
        this.parameters.putAll(parameters)
        return this
    }

    fun addParameter(name: String, value: Any): Request<T, U> {
        parameters[name] = value
        return this
    }

    override fun addHeader(name: String, value: String): Request<T, U> {
        headers[name] = value
        return this
    }

    override fun start(callback: Callback<T, U>) {
        executor.execute {
            var result: T? = null
            // Either result or error is set, never both, which decides below whether onSuccess or
            // onFailure is called.
            val error: U? = try {
                result = execute()
                null
            } catch (e: Exception) {
                // Only the error adapter makes the SDK's exceptions here.
                @Suppress("UNCHECKED_CAST")
                e as U
            } catch (e: Throwable) {
                // Other throwables, such as a parse error from the result adapter, are turned into
                // U by the error adapter.
                errorAdapter.fromException(e)
            }
            // Callbacks run on the main thread, whatever thread did the work.
            mainThread.post {
                @Suppress("UNCHECKED_CAST")
                if (error == null) callback.onSuccess(result as T) else callback.onFailure(error)
            }
        }
    }

    private fun execute(): T {
        val response = try {
            client.load(url, RequestOptions(method, parameters.toMap(), headers.toMap(), timeoutMs))
        } catch (e: IOException) {
            throw errorAdapter.fromException(e)
        }
        if (response.isSuccess) {
            return resultAdapter.fromJson(StringReader(response.body))
        }
        // JSON is decided by the response's Content-Type header, not by looking at the body.
        throw if (response.isJson) {
            errorAdapter.fromJsonResponse(response.statusCode, StringReader(response.body))
        } else {
            errorAdapter.fromRawResponse(response.statusCode, response.body, response.headers)
        }
    }

    private companion object {
        /**
         * Threads are created as needed and reused; as daemons they do not keep the process alive.
         */
        val executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "drabenex-request").apply { isDaemon = true }
        }
        val mainThread = Handler(Looper.getMainLooper())
    }
}
