/*
 * Gson maps the logs_token JSON key onto this single-field class.
 */
package id.co.solneto.common.config.model

import com.google.gson.annotations.SerializedName

data class StaticSdkConfig(
        @SerializedName("logs_token")
        val logsToken: String
)
