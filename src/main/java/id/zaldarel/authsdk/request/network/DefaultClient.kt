/*
 * load turns RequestOptions into an OkHttp request, runs it on the calling thread and returns
 * status code, body text and headers. One shared client supplies 10-second connect and read
 * timeouts. A request with its own timeout gets a derived client with that call timeout.
 */
package id.zaldarel.authsdk.request.network

import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * The SDK's HTTP client (OkHttp). GET parameters go in the query string; a body is form-encoded
 * when the request says Content-Type application/x-www-form-urlencoded, JSON otherwise.
 */
class DefaultClient : NetworkingClient {
    private val client = OkHttpClient.Builder()
        .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    override fun load(url: String, options: RequestOptions): ServerResponse {
        val builder = okhttp3.Request.Builder()
        // header replaces an earlier value of the same name.
        options.headers.forEach { (name, value) -> builder.header(name, value) }
        if (options.method == "GET") {
            val urlBuilder = url.toHttpUrl().newBuilder()
            options.parameters.forEach { (name, value) -> urlBuilder.addQueryParameter(name, value.toString()) }
            builder.url(urlBuilder.build()).get()
        } else {
            val contentType = options.headers.entries
                .firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.value
            // Only the prefix is compared, so "application/x-www-form-urlencoded; charset=utf-8"
            // also gives a form body. A missing Content-Type gives a JSON body.
            val body = if (contentType?.startsWith(FORM_URLENCODED) == true) {
                FormBody.Builder().apply {
                    options.parameters.forEach { (name, value) -> add(name, value.toString()) }
                }.build()
            } else {
                GsonProvider.gson.toJson(options.parameters).toRequestBody(JSON)
            }
            builder.url(url).method(options.method, body)
        }
        // newBuilder shares the base client's connection pool and dispatcher. callTimeout bounds
        // the whole call, not each phase.
        val httpClient = options.timeoutMs?.let {
            client.newBuilder().callTimeout(it, TimeUnit.MILLISECONDS).build()
        } ?: client
        // use closes the response even if reading the body throws; a missing body becomes "".
        httpClient.newCall(builder.build()).execute().use { response ->
            return ServerResponse(response.code, response.body?.string().orEmpty(), response.headers.toMultimap())
        }
    }

    private companion object {
        const val DEFAULT_TIMEOUT_SECONDS = 10L
        const val FORM_URLENCODED = "application/x-www-form-urlencoded"
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
