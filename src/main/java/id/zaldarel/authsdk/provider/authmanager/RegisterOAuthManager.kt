/*
 * Finishes a browser-based registration by turning the redirect result into Credentials or an
 * AuthenticationException for the caller's callback. resume runs its checks in order: request-code
 * validity, cancellation, presence of code and state, server error and state match. It then
 * exchanges the code through the inherited pkce and verifies the returned ID token before
 * reporting success. Along the way it records analytics events whose names depend on whether the
 * result's source extra matches the landing-page source, tagged with the username from the
 * original request parameters.
 */
package id.zaldarel.authsdk.provider.authmanager

import android.app.Activity
import android.util.Log

import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.authentication.storage.trackSimpleEvent
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.provider.AuthenticationActivity
import id.zaldarel.authsdk.provider.AuthorizeResult
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.response.Credentials
import id.zaldarel.authsdk.util.CallbackHelper
import id.zaldarel.authsdk.util.PKCE

/**
 * Handle in-app registration flows
 *
 * Reads the `EXTRA_SOURCE` extra of the result and the `username` parameter
 * for result tracking.
 */
class RegisterOAuthManager(
    private val account: DrabeNex,
    private val callback: Callback<Credentials, AuthenticationException>,
    private val parameters: Map<String, String>,
    private val ctOptions: CustomTabsOptions,
    private val activity: Activity,
) : OAuthManager(account, parameters, ctOptions) {

    private val TAG = "RegisterOAuthManager"



    /**
     * Records a registration failure. A source equal to the LandingPage source's string form picks
     * the landing-page event name; any other value, including an empty one, picks the generic
     * name. The error description may be null and is sent as is.
     */
    private fun trackFailedRegisterEvent(
        source: String,
        username: String?,
        error: AuthenticationException?
    ) {
        if (source ==  AuthenticationActivity.Companion.Source.LandingPage.toString()) {
            AnalyticImpl.trackEvent(EventTrackingProps("web registration from landing page failed", mapOf(
                Pair("errorMessage", error?.description),
                Pair("username", username)

            )))
        } else {
            AnalyticImpl.trackEvent(EventTrackingProps("web register failed", mapOf(
                Pair("errorMessage", error?.description),
                Pair("username", username)
            )))
        }
    }

    /**
     * Success counterpart of trackFailedRegisterEvent, with the same source-based choice of event
     * name, carrying only the username.
     */
    private fun trackSucceedRegisterEvent(
        source: String,
        username: String?,
    ) {
        if (source == AuthenticationActivity.Companion.Source.LandingPage.toString()) {
            AnalyticImpl.trackEvent(EventTrackingProps("web registration from landing page succeed", mapOf(
                Pair("username", username)
            )))
        } else {
            AnalyticImpl.trackEvent(EventTrackingProps("web register succeed", mapOf(
                Pair("username", username)
            )))
        }
    }

    /**
     * Resumes a stopped Registration Authentication.
     *
     * @param result with the information necessary to continue the Registration Flow
     * @return false if the result was invalid or contained no values, true otherwise.
     */
    override fun resume(result: AuthorizeResult): Boolean {
        Log.d(TAG, "resume: got called of RegisterOAuthManager")
        val intent = result.intent
        // Stays empty when the result has no intent, so tracked events then use the generic,
        // non-landing-page names.
        var source = ""
        if (intent != null) {
            source =
                intent.getStringExtra("drabenex.android.EXTRA_SOURCE").orEmpty()
        }
        // Comes from the parameters this manager was built with, not from the redirect, so it is
        // null if the request had no username.
        val username = parameters["username"]

        // Returning false tells the caller this result was not consumed. The later branches return
        // true even on failure, because the result has been handled and the callback informed.
        if (!result.isValid(requestCode)) {
            Log.w(TAG, "The Authorize Result is invalid.")
            return false
        }
        // Cancellation reaches the callback without any registration analytics event.
        if (result.isCanceled) {
            val error = AuthenticationException(
                "authentication_canceled",
                "The user closed the browser app and the authentication was canceled"
            )
            callback.onFailure(error)
            return true
        }
        val values = CallbackHelper.getValuesFromUri(result.intentData)

        // A redirect lacking either a code or a state is also treated as a cancellation, but
        // unlike the isCanceled branch it records a failed-registration event first.
        if (values["code"].isNullOrBlank() || values["state"].isNullOrBlank()) {

            if (source == AuthenticationActivity.Companion.Source.LandingPage.toString()) {
                AnalyticImpl.trackEvent(EventTrackingProps("web registration from landing page failed", mapOf(
                    Pair("username", username),
                    Pair("errorMessage", "The user closed the browser app and the authentication was canceled")
                )))
            } else {
                AnalyticImpl.trackEvent(EventTrackingProps("web register failed", mapOf(
                    Pair("username", username),
                    Pair("errorMessage", "The user closed the browser app and the authentication was canceled")
                )))
            }
            callback.onFailure(
                AuthenticationException(
                    "authentication_canceled",
                    "The user closed the browser app and the authentication was canceled"
                )
            )
            return true

        }

        if (values.isEmpty()) {
            Log.w(TAG, "The response didn't contain any of these values: code, state")
            return false
        }
        Log.d(TAG, "The parsed CallbackURI contains the following parameters: " + values.keys)
        // Server error fields are checked before the state. The state comparison only runs when
        // the original request carried a state parameter, so requests without one skip it.
        try {
            assertNoError(values["error"], values["error_description"])
            val expectedState = parameters["state"]
            if (expectedState != null) {
                assertValidState(expectedState, values["state"])
            }
        } catch (error: AuthenticationException) {
            callback.onFailure(error)
            return true
        }
        val code = values["code"] ?: return true


        AnalyticImpl.trackSimpleEvent("api retrieveToken")
        // When pkce is null no exchange happens, and resume still returns true without invoking
        // the callback.
        this.pkce?.getToken(
            code,
            object : Callback<Credentials, AuthenticationException> {
                // A token response alone is not reported as success: the ID token must pass
                // assertValidIdToken first, and only its callback decides between success and
                // failure.
                override fun onSuccess(credentials: Credentials) {

                    AnalyticImpl.trackSimpleEvent("api retrieveToken succeed")

                    assertValidIdToken(
                        credentials.idToken,
                        object : Callback<Void?, Exception> {
                            override fun onFailure(error: Exception) {
                                // Wraps the verification error so the caller still receives an
                                // AuthenticationException, matching the callback's error type.
                                val exception = AuthenticationException(
                                    "Could not verify the ID token",
                                    error
                                )
                                trackFailedRegisterEvent(source, username, exception)
                                callback.onFailure(exception)
                            }

                            override fun onSuccess(result: Void?) {
                                trackSucceedRegisterEvent(source, username)
                                callback.onSuccess(credentials)
                            }
                        })
                }

                // Exchange failures record only the token-retrieval event, not a
                // failed-registration event, before the error is passed on unchanged.
                override fun onFailure(error: AuthenticationException) {

                    AnalyticImpl.trackEvent(EventTrackingProps("api retrieveToken failed",
                        mapOf(
                            Pair("errorMessage", error.description)
                        )
                    ))
                    // Only an exact "Unauthorized" description also writes an error log under the
                    // PKCE tag; the callback receives the same error either way.
                    if ("Unauthorized" == error.description) {
                        Log.e(PKCE.TAG, "Unable to complete authentication with PKCE.")
                    }
                    callback.onFailure(error)
                }
            })
        return true
    }
}
