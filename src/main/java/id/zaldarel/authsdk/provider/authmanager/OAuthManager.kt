package id.zaldarel.authsdk.provider.authmanager

import android.app.Activity
import android.content.Context
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.provider.ResumableManager
import id.zaldarel.authsdk.util.PKCE

/**
 * Runs an authorization flow in the browser and checks the redirect that resumes it.
 * Issue 8 (browser sign-in) gives it its behaviour; only its members are here so far.
 */
abstract class OAuthManager(
    private val account: DrabeNex,
    private val parameters: Map<String, String>,
    private val ctOptions: CustomTabsOptions,
) : ResumableManager() {
    internal var requestCode: Int = 0
    internal var pkce: PKCE? = null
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

    fun addPiiToken(piiToken: String): Unit = TODO("browser sign-in (issue 8)")

    fun startAuthentication(context: Context, redirectUri: String, requestCode: Int): Unit =
        TODO("browser sign-in (issue 8)")

    fun openLandingPage(activity: Activity, redirectUri: String, requestCode: Int): Unit =
        TODO("browser sign-in (issue 8)")

    internal fun assertNoError(error: String?, errorDescription: String?): Unit = TODO("browser sign-in (issue 8)")

    internal fun assertValidState(requestState: String, responseState: String?): Unit =
        TODO("browser sign-in (issue 8)")

    internal fun assertValidIdToken(idToken: String, validationCallback: Callback<Void?, Exception>): Unit =
        TODO("browser sign-in (issue 8)")
}
