package id.zaldarel.authsdk.provider.authmanager

import android.os.Handler
import android.os.Looper
import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.response.Credentials

/**
 * Callback to be called once the id_token has been verified.
 *
 * @property loginManager Login manager bearing this instance.
 * @property credentials Credentials yet to be notified.
 * @property values Raw values retrieved on callback.
 */
internal class LoginOAuthIdTokenCallback(
    private val loginManager: LoginOAuthManager,
    private val credentials: Credentials,
    private val values: Map<String, String>
) : Callback<Void?, Exception> {
    /**
     * Credentials are not delivered here; startBiometricLogin decides between success and PIN
     * fallback.
     */
    override fun onSuccess(result: Void?) {

        AnalyticImpl.trackEvent(
            EventTrackingProps("web login succeed")
        )

        val startBiometricLoginDelay = 100L
        // Posting to the main looper starts the biometric or PIN flow on the main thread, whatever
        // thread this callback runs on.
        Handler(Looper.getMainLooper()).postDelayed({
            loginManager.startBiometricLogin(credentials, values)
        }, startBiometricLoginDelay)
    }

    /**
     * The error is wrapped so the caller always receives an AuthenticationException. The biometric
     * step is skipped.
     */
    override fun onFailure(error: Exception) {
        val wrappedException = AuthenticationException(
            "Could not verify the ID token",
            error
        )

        AnalyticImpl.trackEvent(
            EventTrackingProps(
                eventCategory = "web login failed",
                parameter = mapOf("errorMessage" to wrappedException.description)
            )
        )

        loginManager.callback.onFailure(wrappedException)
    }

}
