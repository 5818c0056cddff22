package id.zaldarel.authsdk.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserIdentity(
    @SerializedName(value = "user_id") val id: String,
    @SerializedName(value = "connection") val connection: String,
    @SerializedName(value = "provider") val provider: String,
    @SerializedName(value = "isSocial") val isSocial: Boolean,
    @SerializedName(value = "access_token") val accessToken: String?,
    @SerializedName(value = "access_token_secret") val accessTokenSecret: String?,
    @SerializedName(value = "profileData") private val rawProfileInfo: Map<String, Any>?,
) : Serializable {
    /**
     * This never returns null, because a null rawProfileInfo falls back to emptyMap(). The getter
     * runs again on every access.
     */
    val profileInfo: Map<String, Any>
        get() = if (rawProfileInfo != null) rawProfileInfo.toMap() else emptyMap()
}
