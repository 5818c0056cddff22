package id.zaldarel.authsdk.response

import Id.c_2
import java.io.Serializable
import zk.O_2

class UserIdentity(
    @c_2(value = "user_id") val id: String,
    @c_2(value = "connection") val connection: String,
    @c_2(value = "provider") val provider: String,
    @c_2(value = "isSocial") val isSocial: Boolean,
    @c_2(value = "access_token") val accessToken: String?,
    @c_2(value = "access_token_secret") val accessTokenSecret: String?,
    @c_2(value = "profileData") private val rawProfileInfo: Map<String, Any>?,
) : Serializable {
    /**
     * This never returns null, because a null rawProfileInfo falls back to O_2.i(). The getter
     * runs again on every access.
     */
    val profileInfo: Map<String, Any>
        get() = if (rawProfileInfo != null) O_2.u(rawProfileInfo) else O_2.i()
}
