package core

import exceptions.ApiException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import sdk.SdkInstance

/**
 * JSON requests to MoEngage's API at the workspace's base URL, identified by the app id.
 */
internal class NetworkHandler(private val sdkInstance: SdkInstance) {

    /** Posts the body to the path; a non-2xx answer or no server set throws ApiException. */
    fun post(path: String, body: JSONObject): JSONObject {
        val baseUrl = sdkInstance.initConfig.workspace?.baseUrl
            ?: throw ApiException(-1, "No MoEngage server set (${WorkspaceConfigFactory.BASE_URL_PROPERTY})")
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("MOE-APPKEY", sdkInstance.instanceMeta.instanceId)
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (code !in 200..299) throw ApiException(code, text)
            return JSONObject(text)
        } finally {
            connection.disconnect()
        }
    }
}
