/*
 * Gson model of an activation check: a validity flag, timestamp, icon and client name.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

class IsSimasIdActivatedResponse(
    @SerializedName("valid") val valid: Boolean,
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("client_name") val clientName: String,
)
