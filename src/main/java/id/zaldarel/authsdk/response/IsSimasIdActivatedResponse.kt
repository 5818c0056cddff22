package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * All four fields are non-null with no defaults, so each one must be supplied.
 */
class IsSimasIdActivatedResponse(
    @c_2("valid") val valid: Boolean,
    @c_2("timestamp") val timestamp: String,
    @c_2("icon") val icon: String,
    @c_2("client_name") val clientName: String,
)
