/*
 * Builds the server time URL and maps the JSON epoch field to timestamp.
 */
package id.co.solneto.common.config.service

import com.google.gson.annotations.SerializedName as JsonKey

class ServerTimeService {
    fun getUrl(baseUrl: String) = "${baseUrl}/time"
    data class Response(
        @JsonKey("epoch") val timestamp: Long
    )
}
