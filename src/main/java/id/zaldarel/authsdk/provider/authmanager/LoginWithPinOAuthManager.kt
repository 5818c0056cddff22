/*
 * Handles the redirect of the PIN web login and turns it into Credentials. resume checks that the
 * result matches this request, and reports a closed browser or a redirect without code or state as
 * authentication_canceled. It then checks the error field and the state before exchanging the code
 * through pkce. The fetched credentials go to assertValidIdToken with a
 * LoginWithPinIdTokenCallback, which delivers them, or the wrapped error, through callback. Unlike
 * LoginOAuthManager, no biometric step follows a successful login.
 */
package id.zaldarel.authsdk.provider.authmanager

import android.util.Log
import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.authentication.storage.logAnalytic
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthorizeResult
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.response.Credentials
import id.zaldarel.authsdk.util.CallbackHelper
import id.zaldarel.authsdk.util.PKCE

/**
 * To be used when using [PKCE] flow. Created to bear a [callback] to be notified with the result.
 *
 * @property account Account information to perform the authentication.
 * @property callback Callback used to send the credentials on success, or the error on failure.
 * @property parameters Authorization parameters used to build the request.
 * @property ctOptions Custom Tabs configuration.
 */
@Suppress("UNCHECKED_CAST")
internal class LoginWithPinOAuthManager(
    private val account: DrabeNex,
    internal val callback: Callback<Credentials, AuthenticationException>,
    private val parameters: Map<String, String>,
    private val ctOptions: CustomTabsOptions
) : OAuthManager(account, parameters, ctOptions) {
    private val TAG = "LoginWithPinOAuthManager"

    /**
     * Returns false when isValid rejects the result for requestCode. The handled paths return
     * true, even though the token exchange finishes later and asynchronously.
     */
    override fun resume(result: AuthorizeResult): Boolean {
        Log.d(TAG, "resume:")
        if (!result.isValid(requestCode)) {
            Log.w(TAG, "The Authorize Result is invalid.")
            return false
        }

        if (result.isCanceled) {
            val exception = AuthenticationException(
                "authentication_canceled",
                "The user closed the browser app and the authentication was canceled"
            )

            callback.onFailure(exception)
            return true
        }

        val values = CallbackHelper.getValuesFromUri(result.intentData)

        // Either value missing or blank counts as a cancel. For example, state "xyz" with no code
        // fails as authentication_canceled and tracks a web loginWithPin failed event.
        if (values["code"].isNullOrBlank() || values["state"].isNullOrBlank()) {
            AnalyticImpl.trackEvent(
                EventTrackingProps(
                    eventCategory = "web loginWithPin failed",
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

        // Only the parameter names are logged, not their values.
        Log.d(TAG, "The parsed CallbackURI contains the following parameters: ${values.keys}")

        // parameters must hold "state", or the !! throws. An error field or a state that does not
        // match the one sent raises AuthenticationException, which is reported through callback
        // with true returned.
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
            // pkce must be set before resume reaches this point, because the !! throws otherwise.
            pkce!!.getToken(authorizationCode, object : Callback<Credentials, AuthenticationException> {
                override fun onFailure(error: AuthenticationException) {
                    AnalyticImpl.trackEvent(
                        EventTrackingProps(
                            eventCategory = "api retrieveToken failed",
                            parameter = mapOf("errorMessage" to error.description)
                        )
                    )
                    // This matches handlePkceFailure in LoginOAuthManager: the extra log appears
                    // only for the exact description "Unauthorized", and the error is always
                    // forwarded to callback.
                    if ("Unauthorized" == error.description) {
                        Log.e(PKCE.TAG, "Unable to complete authentication with PKCE.")
                    }
                    callback.onFailure(error)
                }

                override fun onSuccess(credentials: Credentials) {
                    logAnalytic("api retrieveToken succeed", analytic = AnalyticImpl)
                    // Credentials are held back until the id token check completes, so callback
                    // never receives an unverified token.
                    assertValidIdToken(
                        credentials.idToken,
                        LoginWithPinIdTokenCallback(
                            this@LoginWithPinOAuthManager,
                            credentials
                        )
                    )
                }
            })
        }
        return true
    }
}
