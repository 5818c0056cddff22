package id.zaldarel.authsdk.util

import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.response.Credentials

/**
 * Proof Key for Code Exchange of one browser flow.
 * Issue 8 (browser sign-in) gives it its behaviour; only its members are here so far.
 */
class PKCE {
    fun getToken(authorizationCode: String, callback: Callback<Credentials, AuthenticationException>): Unit =
        TODO("browser sign-in (issue 8)")

    companion object {
        const val TAG = "PKCE"
    }
}
