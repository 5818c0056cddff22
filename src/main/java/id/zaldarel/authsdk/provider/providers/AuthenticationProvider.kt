/*
 * Wraps AuthenticationApiClient calls for account checks, user-ID registration and access-token
 * validation, recording analytics events around most of them. Each call builds its own client from
 * the given account and relays the client's result to a caller-supplied callback. The SimasId
 * activation check is split in two: isSimasIdActivated only returns a Builder, and the request is
 * made when start is called, after a signed payload has been produced.
 */
package id.zaldarel.authsdk.provider.providers

import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.authentication.storage.JWTDecoder
import id.zaldarel.authsdk.authentication.storage.JWTEncoder
import id.zaldarel.authsdk.callback.AuthenticationCallback
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.response.BasicResponse
import id.zaldarel.authsdk.response.IsSimasIdActivatedResponse
import id.zaldarel.authsdk.response.ValidateAccessTokenResponse

object AuthenticationProvider {

    /**
     * No request is sent here; the returned Builder holds the arguments until start.
     */
    @JvmStatic
    fun isSimasIdActivated(
        account: DrabeNex,
        username: String,
        timeout: Long
    ) = Builder(account, username, timeout)

    @JvmStatic
    fun registerUserId(
        account: DrabeNex,
        simasIdToken: String,
        cUid: String,
        timeOutInMs: Long,
        callback: Callback<BasicResponse?, AuthenticationException?>
    ) {
        try {
            val apiClient = AuthenticationApiClient(account)

            // The username is read from the token's preferredUsername claim for analytics only. A
            // token that cannot be decoded ends the call with an invalid_jwt failure before any
            // event or request.
            val userName = try {
                val decoder = JWTDecoder()
                val claims = decoder.decode(simasIdToken)
                claims.preferredUsername
            } catch(e: Exception) {
                callback.onFailure(AuthenticationException("invalid_jwt", "Failed to decode JWT"))
                return
            }

            AnalyticImpl.trackEvent(EventTrackingProps("api registerUserId", mapOf(
                Pair("cuid", cUid),
                Pair("username", userName)
            )))

            // The server receives the raw token, not the decoded username, along with cUid and the
            // timeout.
            apiClient.registerUserId(
                simasIdToken,
                cUid,
                timeOutInMs
            ).start(object : AuthenticationCallback<BasicResponse> {
                override fun onFailure(error: AuthenticationException) {

                    AnalyticImpl.trackEvent(EventTrackingProps("api registerUserId failed", mapOf(
                        Pair("cuid", cUid),
                        Pair("username", userName),
                        Pair("errorMessage", error.description),
                        Pair("errorCode", error.code)
                    )))

                    callback.onFailure(error)
                }

                override fun onSuccess(result: BasicResponse) {
                    AnalyticImpl.trackEvent(EventTrackingProps("api registerUserId succeed", mapOf(
                        Pair("cuid", cUid),
                        Pair("username", userName)
                    )))
                    callback.onSuccess(result)
                }
            })
        } catch (e: Exception) {
            // Exceptions thrown while creating the client or the request become a failure with the
            // unknown-error code. The failure uses the exception's message, or its string form
            // when the message is null.
            e.printStackTrace()
            callback.onFailure(AuthenticationException(AuthenticationException.ERROR_VALUE_UNKNOWN, e.message ?: e.toString()))
        }
    }

    /**
     * Validates an access token.
     *
     * @param account account which used to make request
     * @param accessToken required access token
     * @param callback receives the validation result or the error
     */
    @JvmStatic
    fun validateAccessToken(
        account: DrabeNex,
        accessToken: String,
        callback: Callback<ValidateAccessTokenResponse?, AuthenticationException?>
    ) {
        // Unlike the other calls, this one records no analytics events and passes the result
        // straight through.
        val apiClient = AuthenticationApiClient(account)

        apiClient.validateAccessToken(accessToken).start(object : AuthenticationCallback<ValidateAccessTokenResponse> {
            override fun onFailure(error: AuthenticationException) {
                callback.onFailure(error)
            }

            override fun onSuccess(result: ValidateAccessTokenResponse) {
                callback.onSuccess(result)
            }
        })
    }

    class Builder(
        private val account: DrabeNex,
        val username: String,
        private val timeout: Long,
    ) {
        /**
         * Created once per Builder, so repeated start calls on the same Builder reuse this client.
         */
        private val apiClient = AuthenticationApiClient(account)

        fun start(
            callback: Callback<IsSimasIdActivatedResponse, AuthenticationException>
        ) {
            AnalyticImpl.trackEvent(EventTrackingProps("api isSimasIdActivated", mapOf(
                Pair("username", username)
            )))

            // The signed payload holds exactly the client ID and the username. The request itself
            // carries only the resulting signature, the username and the timeout.
            val payload = mutableMapOf<String, Any>()
            payload["client_id"] = account.clientId
            payload["username"] = username
            // The API request starts inside the signature callback, so no request is made unless
            // createSignature invokes it. The account's mobileClientId and the same timeout are
            // passed to the signer.
            JWTEncoder().createSignature(payload, account, account.mobileClientId, timeout) { signature ->
                apiClient.isSimasIdActivated(
                    username,
                    timeout,
                    signature
                ).start(object : AuthenticationCallback<IsSimasIdActivatedResponse> {
                    override fun onFailure(error: AuthenticationException) {
                        AnalyticImpl.trackEvent(EventTrackingProps("api isSimasIdActivated failed", mapOf(
                            Pair("username", username),
                            Pair("errorMessage", error.description)
                        )))
                        callback.onFailure(error)
                    }

                    override fun onSuccess(result: IsSimasIdActivatedResponse) {
                        AnalyticImpl.trackEvent(EventTrackingProps("api isSimasIdActivated succeed", mapOf(
                            Pair("username", username)
                        )))
                        callback.onSuccess(result)
                    }
                })
            }
        }

    }
}
