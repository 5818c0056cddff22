package id.zaldarel.authsdk.util

import android.util.Base64
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.response.Credentials
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Proof Key for Code Exchange of one browser flow: a random verifier whose S256 challenge goes
 * with the authorize request, and which redeems the code the redirect brings.
 */
class PKCE internal constructor(
    private val apiClient: AuthenticationApiClient,
    private val redirectUri: String,
    private val headers: Map<String, String>,
) {
    private val codeVerifier: String = base64Url(ByteArray(32).also { SecureRandom().nextBytes(it) })
    internal val codeChallenge: String =
        base64Url(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)))

    fun getToken(authorizationCode: String, callback: Callback<Credentials, AuthenticationException>) {
        val request = apiClient.token(authorizationCode, codeVerifier, redirectUri)
        headers.forEach { (name, value) -> request.addHeader(name, value) }
        request.start(callback)
    }

    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    companion object {
        const val TAG = "PKCE"
    }
}
