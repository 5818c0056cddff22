package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * The timestamp is kept as a String, and this class does no parsing of it.
 */
class TimestampResponse(
    @c_2(value = "timestamp")
    val timestamp: String,
)
