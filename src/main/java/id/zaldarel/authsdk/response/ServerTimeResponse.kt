package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2

/**
 * epoch is a non-null Long and must always be supplied.
 */
class ServerTimeResponse(
    @c_2(value = "epoch")
    val epoch: Long,
)
