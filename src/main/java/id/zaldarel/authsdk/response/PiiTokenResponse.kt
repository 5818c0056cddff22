package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * piiToken may be null or fall back to an empty string, while timestamp is always required.
 */
class PiiTokenResponse(
    @c_2(value = "pii_token")
    val piiToken: String? = "",
    @c_2(value = "timestamp")
    val timestamp: String,
)
