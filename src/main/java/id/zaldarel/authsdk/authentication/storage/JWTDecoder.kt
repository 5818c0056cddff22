package id.zaldarel.authsdk.authentication.storage

import com.google.gson.annotations.SerializedName
import id.zaldarel.authsdk.request.internal.Jwt
import id.zaldarel.authsdk.request.network.GsonProvider

/**
 * Reads the claims of a JWT's payload (no signature check); a malformed token throws.
 */
class JWTDecoder {
    fun decode(token: String): Claims {
        val payload = Jwt.decodeBase64(Jwt.splitToken(token)[1])
        return GsonProvider.gson.fromJson(payload, Claims::class.java)
            ?: throw IllegalArgumentException("The token has no payload")
    }

    class Claims(
        @SerializedName("preferred_username") val preferredUsername: String?,
    )
}
