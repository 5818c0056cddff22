/*
 * Gson model of a reply with a nullable PII token and a timestamp.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

class PiiTokenResponse(
    @SerializedName(value = "pii_token")
    val piiToken: String? = "",
    @SerializedName(value = "timestamp")
    val timestamp: String,
)
