package id.zaldarel.authsdk.request.network

import java.io.IOException

/**
 * Carries one HTTP request to the server and gives back its answer.
 */
interface NetworkingClient {
    @Throws(IOException::class)
    fun load(url: String, options: RequestOptions): ServerResponse
}

/**
 * What a request sends: its method, its parameters (query string for GET, body otherwise), its
 * headers and, when set, its own timeout in milliseconds.
 */
class RequestOptions(
    val method: String,
    val parameters: Map<String, Any>,
    val headers: Map<String, String>,
    val timeoutMs: Long?,
)

/**
 * The server's answer.
 */
class ServerResponse(
    val statusCode: Int,
    val body: String,
    val headers: Map<String, List<String>>,
) {
    val isSuccess: Boolean
        get() = statusCode in 200..299

    val isJson: Boolean
        get() = headers.entries.any { (name, values) ->
            name.equals("Content-Type", ignoreCase = true) && values.any { it.contains("application/json") }
        }
}
