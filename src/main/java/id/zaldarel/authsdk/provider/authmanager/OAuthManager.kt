/*
 * Opens an authorization page in the browser and offers the checks subclasses run on the redirect
 * that comes back. startAuthentication and openLandingPage record the request code, build the page
 * URL with buildUri and open it. buildUri writes response type, client id, redirect URI, a fresh
 * state and the S256 challenge into the shared parameters map. The state a subclass later compares
 * against is therefore the one sent last. Setters must run before a start, because buildUri reads
 * the headers and PKCE then, and assertValidIdToken reads leeway and issuer later.
 */
package id.zaldarel.authsdk.provider.authmanager

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Base64
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.provider.AuthenticationActivity
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.provider.ResumableManager
import id.zaldarel.authsdk.request.internal.Jwt
import id.zaldarel.authsdk.util.PKCE
import org.json.JSONObject
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature

/**
 * Runs an authorization flow in the browser and checks the redirect that resumes it. The request
 * values (the caller's, plus client id, redirect URI, state and PKCE challenge) are written into
 * the caller's parameters map, so the subclasses read the state they sent from it.
 */
abstract class OAuthManager(
    private val account: DrabeNex,
    parameters: Map<String, String>,
    ctOptions: CustomTabsOptions,
) : ResumableManager() {
    /**
     * The cast keeps the caller's map object, so values written here are also visible through the
     * caller's reference.
     */
    @Suppress("UNCHECKED_CAST")
    private val parameters = parameters as MutableMap<String, String>
    /**
     * Overwritten by each start and kept so a resumed result can be compared with the code of the
     * page opened last.
     */
    internal var requestCode: Int = 0
    internal var pkce: PKCE? = null
    /**
     * Only reach the PKCE that buildUri creates, so they matter only when set before the start and
     * no PKCE was given.
     */
    private var headers: Map<String, String> = emptyMap()
    private var idTokenVerificationLeeway: Int? = null
    private var idTokenVerificationIssuer: String? = null

    fun setHeaders(headers: Map<String, String>) {
        this.headers = headers
    }

    fun setPKCE(pkce: PKCE?) {
        this.pkce = pkce
    }

    fun setIdTokenVerificationLeeway(leeway: Int?) {
        idTokenVerificationLeeway = leeway
    }

    fun setIdTokenVerificationIssuer(issuer: String?) {
        idTokenVerificationIssuer = issuer
    }

    /**
     * Goes into the same map, so it is sent only when added before buildUri runs.
     */
    fun addPiiToken(piiToken: String) {
        parameters[KEY_PII_TOKEN] = piiToken
    }

    fun startAuthentication(context: Context, redirectUri: String, requestCode: Int) {
        this.requestCode = requestCode
        AuthenticationActivity.openInBrowser(context, buildUri(account.getAuthorizeUrl(), redirectUri), requestCode, null)
    }

    fun openLandingPage(activity: Activity, redirectUri: String, requestCode: Int) {
        this.requestCode = requestCode
        AuthenticationActivity.openInBrowser(
            activity,
            buildUri(account.getLandingPageDrabeNexUrl(), redirectUri),
            requestCode,
            AuthenticationActivity.Companion.Source.LandingPage
        )
    }

    /** The page URL with the request values, after adding client id, redirect URI, a new state and PKCE. */
    private fun buildUri(pageUrl: String, redirectUri: String): Uri {
        // Reuses a PKCE from setPKCE or an earlier start, otherwise creates and keeps one. Keeping
        // it makes the verifier that later redeems the code match the challenge sent here.
        val pkce = pkce ?: PKCE(AuthenticationApiClient(account), redirectUri, headers).also { pkce = it }
        parameters[KEY_RESPONSE_TYPE] = "code"
        parameters[KEY_CLIENT_ID] = account.clientId
        parameters[KEY_REDIRECT_URI] = redirectUri
        // Each build draws a new state and replaces the old one, so only the redirect of the page
        // opened last passes assertValidState.
        parameters[KEY_STATE] = randomState()
        parameters[KEY_CODE_CHALLENGE] = pkce.codeChallenge
        parameters[KEY_CODE_CHALLENGE_METHOD] = "S256"
        val builder = Uri.parse(pageUrl).buildUpon()
        // Assignments above replace keys the caller had already set, so each key appears once in
        // the query.
        parameters.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build()
    }

    /**
     * 32 random bytes become 43 URL-safe characters: 32 × 4 / 3 rounded up, with no padding.
     */
    private fun randomState(): String = Base64.encodeToString(
        ByteArray(32).also { SecureRandom().nextBytes(it) },
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
    )

    /** An error the redirect carries fails the flow with that error. */
    internal fun assertNoError(error: String?, errorDescription: String?) {
        // No error parameter means nothing to report. A missing description falls back to a
        // message naming the error code.
        if (error == null) return
        throw AuthenticationException(error, errorDescription ?: "The authorization failed with error $error")
    }

    internal fun assertValidState(requestState: String, responseState: String?) {
        // A missing response state is null, which never equals the request state, so it fails as
        // access_denied as well.
        if (requestState != responseState) {
            throw AuthenticationException(ERROR_VALUE_ACCESS_DENIED, "The received state is invalid. Try again.")
        }
    }

    /**
     * Checks the token's RS256 signature against the server's keys (JWKS, by key id), its expiry
     * (with the leeway, 60 s by default) and, when one is set, its issuer.
     */
    internal fun assertValidIdToken(idToken: String, validationCallback: Callback<Void?, Exception>) {
        val parts: Array<String>
        val header: JSONObject
        val payload: JSONObject
        // Splitting or decoding failures (bad base64, invalid JSON) reach the callback as one
        // failure instead of being thrown.
        try {
            parts = Jwt.splitToken(idToken)
            header = JSONObject(Jwt.decodeBase64(parts[0]))
            payload = JSONObject(Jwt.decodeBase64(parts[1]))
        } catch (e: java.lang.Exception) {
            validationCallback.onFailure(Exception("ID token could not be decoded", e))
            return
        }
        val algorithm = header.optString("alg")
        // A missing alg reads as "" and is rejected the same way.
        if (algorithm != "RS256") {
            validationCallback.onFailure(Exception("Signature algorithm of \"$algorithm\" is not supported. Expected RS256."))
            return
        }
        val keyId = header.optString("kid")
        // The keys are fetched over the network on every call, so the outcome arrives on the
        // callback, after this method has returned.
        AuthenticationApiClient(account).fetchJsonWebKeys().start(object : Callback<Map<String, PublicKey>, AuthenticationException> {
            override fun onSuccess(result: Map<String, PublicKey>) {
                val key = result[keyId]
                val verifier = Signature.getInstance("SHA256withRSA")
                val now = System.currentTimeMillis() / 1000
                val expiresAt = payload.optLong("exp")
                val issuer = idTokenVerificationIssuer
                // Checks run in order and the first failure wins: missing key, bad signature,
                // expiry, then issuer.
                val error = when {
                    key == null -> "Could not find a public key for kid \"$keyId\""
                    !verifier.run {
                        initVerify(key)
                        // The signed input is the header and payload exactly as encoded in the
                        // token, joined by a dot.
                        update("${parts[0]}.${parts[1]}".toByteArray(Charsets.US_ASCII))
                        verify(Base64.decode(parts[2], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
                    } -> "Invalid ID token signature."
                    // Example: with exp 1000 and the default leeway of 60, the token passes
                    // through now = 1060 and fails at 1061. A missing exp reads as 0.
                    now > expiresAt + (idTokenVerificationLeeway ?: DEFAULT_LEEWAY) ->
                        "Expiration Time (exp) claim error in the ID token; current time ($now) is after expiration time ($expiresAt)"
                    // The issuer is compared only when one was set; a missing iss claim reads as
                    // "".
                    issuer != null && issuer != payload.optString("iss") ->
                        "Issuer (iss) claim mismatch in the ID token; expected \"$issuer\", found \"${payload.optString("iss")}\""
                    else -> null
                }
                if (error == null) validationCallback.onSuccess(null) else validationCallback.onFailure(Exception(error))
            }

            override fun onFailure(error: AuthenticationException) {
                // A failed key fetch gets the same message as an unknown kid, with the fetch error
                // as cause.
                validationCallback.onFailure(Exception("Could not find a public key for kid \"$keyId\"", error))
            }
        })
    }

    private companion object {
        const val KEY_RESPONSE_TYPE = "response_type"
        const val KEY_CLIENT_ID = "client_id"
        const val KEY_REDIRECT_URI = "redirect_uri"
        const val KEY_STATE = "state"
        const val KEY_CODE_CHALLENGE = "code_challenge"
        const val KEY_CODE_CHALLENGE_METHOD = "code_challenge_method"
        const val KEY_PII_TOKEN = "pii_token"
        const val ERROR_VALUE_ACCESS_DENIED = "access_denied"
        const val DEFAULT_LEEWAY = 60
    }
}
