/*
 * Gson model of a reply whose only field is a timestamp string.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

class TimestampResponse(
    @SerializedName(value = "timestamp")
    val timestamp: String,
)
