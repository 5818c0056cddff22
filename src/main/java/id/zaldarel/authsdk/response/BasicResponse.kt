/*
 * Gson model of a reply with an optional message and a timestamp.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

class BasicResponse(
    @SerializedName(value = "message")
    val message: String? = "",
    @SerializedName(value = "timestamp")
    val timestamp: String,
)
