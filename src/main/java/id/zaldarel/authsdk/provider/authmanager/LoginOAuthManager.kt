/*
 * Finishes a browser login and then adds a check on the device. resume validates the redirect
 * result, trades the authorization code for Credentials through pkce, and passes the id token to
 * assertValidIdToken with a LoginOAuthIdTokenCallback. That callback calls startBiometricLogin
 * back on the main looper when the token is verified. startBiometricLogin then either shows a
 * biometric prompt, whose success releases the already fetched credentials, or starts a PIN web
 * login whose result is forwarded unchanged. The caller hears the outcome through callback, which
 * LoginOAuthIdTokenCallback also uses directly for its own failures.
 */
package id.zaldarel.authsdk.provider.authmanager

import android.app.Activity
import android.util.Log
import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.authentication.storage.logAnalytic
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.exceptions.BiometricFailedException
import id.zaldarel.authsdk.provider.AuthorizeResult
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.provider.providers.BiometricAuthProvider
import id.zaldarel.authsdk.provider.providers.WebAuthProvider
import id.zaldarel.authsdk.response.Credentials
import id.zaldarel.authsdk.util.CallbackHelper
import id.zaldarel.authsdk.util.PKCE

@Suppress("UNCHECKED_CAST")
internal class LoginOAuthManager(
    private val account: DrabeNex,
    internal val callback: Callback<Credentials, AuthenticationException>,
    private val parameters: Map<String, String>,
    private val ctOptions: CustomTabsOptions,
    private val activity: Activity
) : OAuthManager(account, parameters, ctOptions) {

    private val TAG = "LoginOAuthManager"

    /**
     * Wraps callback so the PIN web login reports straight to this manager's caller, and both
     * outcomes pass through unchanged.
     */
    private fun createWebLoginCallback(): Callback<Credentials, AuthenticationException> {
        return object : Callback<Credentials, AuthenticationException> {
            override fun onFailure(error: AuthenticationException) = callback.onFailure(error)
            override fun onSuccess(result: Credentials) = callback.onSuccess(result)
        }
    }

    /**
     * Logs under the PKCE tag only when the description is exactly "Unauthorized". Any error,
     * including that one, is still forwarded to callback.
     */
    private fun handlePkceFailure(error: AuthenticationException) {
        if ("Unauthorized" == error.description) {
            Log.e(PKCE.TAG, "Unable to complete authentication with PKCE.")
        }
        callback.onFailure(error)
    }

    /**
     * Only records the failure for analytics. Whether to fall back to PIN is decided by the caller
     * of this method.
     */
    private fun logAndTrackBiometricFailure(error: BiometricFailedException) {
        AnalyticImpl.trackEvent(
            EventTrackingProps(
                eventCategory = "app validateBiometric failed",
                parameter = mapOf("from" to "login", "errorMessage" to error.message)
            )
        )
    }

    /** @suppress */
    internal fun startBiometricLogin(credentials: Credentials, values: Map<String, String>) {

        AnalyticImpl.trackEvent(
            EventTrackingProps("app validateBiometric", mapOf("from" to "login"))
        )

        // The result is compared only against 0. A status of 0 leads to the biometric prompt, and
        // any other value goes straight to the PIN login.
        val activationStatus = BiometricAuthProvider.checkBiometricActivationStatus(
            "later", activity
        )
        // A lambda lets the biometric failure path and the non-zero status path start the same PIN
        // login. The username comes from the redirect values and is null if the redirect did not
        // carry it.
        val fallbackToPinLogin = {
            logAnalytic("web loginWithPin started", analytic = AnalyticImpl)
            WebAuthProvider.loginWithPin(account)
                .start(activity, values["username"], createWebLoginCallback())
        }

        when (activationStatus) {
            0 -> {
                val biometricLoginCallback =
                    object : Callback<Void?, BiometricFailedException> {
                        // A prompt can fail twice (an unrecognised finger, then the cancel): the
                        // PIN login starts once.
                        private var fellBackToPin = false

                        override fun onSuccess(result: Void?) {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps(
                                    eventCategory = "app validateBiometric succeed",
                                    parameter = mapOf("from" to "login")
                                )
                            )
                            // These are the credentials already fetched and verified in resume;
                            // the biometric step only decides whether they are released.
                            callback.onSuccess(credentials)
                        }

                        override fun onFailure(error: BiometricFailedException) {
                            logAndTrackBiometricFailure(error)
                            // Every failure is tracked, but only the first one starts the PIN
                            // login. A second failure from the same prompt just adds another
                            // analytics event.
                            if (!fellBackToPin) fallbackToPinLogin()
                            fellBackToPin = true
                        }
                    }
                BiometricAuthProvider.login().start(activity, biometricLoginCallback)
            }
            else -> fallbackToPinLogin()
        }
    }

    /**
     * Returns false when isValid rejects the result for requestCode. The handled paths return
     * true, including the token exchange, which completes later through callbacks.
     */
    override fun resume(result: AuthorizeResult): Boolean {
        Log.i(TAG, "resume: ")
        if (!result.isValid(requestCode)) {
            Log.w(TAG, "The Authorize Result is invalid.")
            return false
        }

        // A closed browser is reported as authentication_canceled with no analytics event, unlike
        // the missing code or state case below.
        if (result.isCanceled) {
            val exception = AuthenticationException(
                "authentication_canceled",
                "The user closed the browser app and the authentication was canceled"
            )
            callback.onFailure(exception)
            return true
        }

        val values = CallbackHelper.getValuesFromUri(result.intentData)

        // A redirect lacking either value is treated as a cancel. For example, code "abc" with
        // state "" still fails as authentication_canceled.
        if (values["code"].isNullOrBlank() || values["state"].isNullOrBlank()) {
            AnalyticImpl.trackEvent(
                EventTrackingProps(
                    eventCategory = "web login failed",
                    parameter = mapOf(
                        "errorMessage" to "The user closed the browser app and the authentication was canceled"
                    )
                )
            )
            callback.onFailure(
                AuthenticationException(
                    "authentication_canceled",
                    "The user closed the browser app and the authentication was canceled"
                )
            )
            return true
        }

        if (values.isNullOrEmpty()) {
            Log.w(
                TAG,
                "The response didn't contain any of these values: code, state"
            )
            return false
        }

        // parameters must contain "state", or the !! throws. An error field in the redirect or a
        // mismatched state raises AuthenticationException, which the catch reports through
        // callback before returning true.
        try {
            assertNoError(
                values["error"],
                values["error_description"]
            )
            assertValidState(
                parameters["state"]!!,
                values["state"]
            )
        } catch (exception: AuthenticationException) {
            callback.onFailure(exception)
            return true
        }

        values["code"]?.let { authorizationCode ->
            logAnalytic("api retrieveToken", analytic = AnalyticImpl)
            // The exchange runs only when pkce is non-null.
            pkce?.getToken(
                authorizationCode,
                object : Callback<Credentials, AuthenticationException> {
                    override fun onFailure(error: AuthenticationException) {
                        AnalyticImpl.trackEvent(
                            EventTrackingProps(
                                eventCategory = "api retrieveToken failed",
                                parameter = mapOf("errorMessage" to error.description)
                            )
                        )
                        handlePkceFailure(error)
                    }

                    override fun onSuccess(credentials: Credentials) {
                        logAnalytic("api retrieveToken succeed", analytic = AnalyticImpl)
                        // A verified token leads through LoginOAuthIdTokenCallback to
                        // startBiometricLogin after a 100 ms delay. A failed check is wrapped and
                        // reported through callback.
                        assertValidIdToken(
                            credentials.idToken,
                            LoginOAuthIdTokenCallback(
                                loginManager = this@LoginOAuthManager,
                                credentials = credentials,
                                values = values
                            )
                        )
                    }
                }
            )
        }

        return true
    }
}
