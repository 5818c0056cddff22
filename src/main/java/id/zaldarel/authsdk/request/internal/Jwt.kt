package id.zaldarel.authsdk.request.internal

import android.util.Base64
import id.co.solneto.common.config.util.JwtUtils

/**
 * Splits a JWT into its three parts and decodes a base64url part.
 */
internal object Jwt {
    fun splitToken(token: String): Array<String> = JwtUtils.split(token)

    fun decodeBase64(encoded: String): String =
        String(Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)
}
