package id.zaldarel.authsdk.request.internal

import android.util.Base64

/**
 * Splits a JWT into its three parts and decodes a base64url part.
 */
internal object Jwt {
    fun splitToken(token: String): Array<String> {
        var parts = token.split(".").toTypedArray()
        if (parts.size == 2 && token.endsWith(".")) {
            parts = arrayOf(parts[0], parts[1], "")
        }
        require(parts.size == 3) { "The token was expected to have 3 parts, but got ${parts.size}." }
        return parts
    }

    fun decodeBase64(encoded: String): String =
        String(Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)
}
