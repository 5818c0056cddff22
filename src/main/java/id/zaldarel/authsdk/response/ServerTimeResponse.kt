/*
 * Gson model of the server clock, read from the JSON key epoch.
 */
package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName

class ServerTimeResponse(
    @SerializedName(value = "epoch")
    val epoch: Long,
)
