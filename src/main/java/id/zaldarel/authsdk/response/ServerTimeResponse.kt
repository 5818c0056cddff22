package id.zaldarel.authsdk.response

import Id.c_2

/**
 * epoch is a non-null Long and must always be supplied.
 */
class ServerTimeResponse(
    @c_2(value = "epoch")
    val epoch: Long,
)
