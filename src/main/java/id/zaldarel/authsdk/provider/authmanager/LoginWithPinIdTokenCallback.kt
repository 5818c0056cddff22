/*
 * Ends the PIN login once its id token has been checked, with no biometric or other step
 * afterwards. On success, the credentials held since the token exchange go straight to the
 * manager's callback. On failure, the error is wrapped in an AuthenticationException with the
 * message "Could not verify the ID token", tracked with its description, and sent to the same
 * callback.
 */
package id.zaldarel.authsdk.provider.authmanager

import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.authentication.storage.logAnalytic
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.response.Credentials

/**
 * Callback to be called once the id_token has been verified.
 *
 * @property loginManager Login manager bearing this instance.
 * @property credentials Credentials yet to be notified.
 */
internal class LoginWithPinIdTokenCallback(
    private val loginManager: LoginWithPinOAuthManager,
    private val credentials: Credentials
) : Callback<Void?, Exception> {
    override fun onSuccess(result: Void?) {
        logAnalytic("web loginWithPin succeed", analytic = AnalyticImpl)
        // The credentials are passed on exactly as received from the token exchange.
        loginManager.callback.onSuccess(credentials)
    }

    override fun onFailure(error: Exception) {
        val wrappedException = AuthenticationException(
            "Could not verify the ID token",
            error
        )

        AnalyticImpl.trackEvent(EventTrackingProps(
            eventCategory = "web loginWithPin failed",
            parameter = mapOf("errorMessage" to wrappedException.description)
        ))

        loginManager.callback.onFailure(wrappedException)
    }

}
