/*
 * Builds the mobile-config request URL for the android platform from a base URL, client id and
 * environment, and declares the JSON response shape, a cipher string and a timestamp string.
 */
package id.co.solneto.common.config.service

import com.google.gson.annotations.SerializedName as JsonKey

internal class RemoteMobileConfigService {
    fun getUrl(baseUrl: String, clientId: String, env: String): String {
        return "${baseUrl}/v1/mobile-config?client_id=$clientId&platform=android&env=$env"
    }

    data class Response(
            @JsonKey("cipher")
            val cipher: String,
            @JsonKey("timestamp")
            val timestamp: String
    )
}
