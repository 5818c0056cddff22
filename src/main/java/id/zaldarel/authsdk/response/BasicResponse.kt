package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * message may be null or fall back to an empty string, while timestamp has no default and must
 * always be passed.
 */
class BasicResponse(
    @c_2(value = "message")
    val message: String? = "",
    @c_2(value = "timestamp")
    val timestamp: String,
)
