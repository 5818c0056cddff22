package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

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
     * This never returns null, because a null rawProfileInfo falls back to emptyMap(). The getter
     * runs again on every access.
     */
    val profileInfo: Map<String, Any>
        get() = if (rawProfileInfo != null) rawProfileInfo.toMap() else emptyMap()
}
