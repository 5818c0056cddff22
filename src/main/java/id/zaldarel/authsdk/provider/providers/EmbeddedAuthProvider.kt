/*
 * Wraps four authentication calls (client config, token refresh, OTP request and OTP validation)
 * behind builder objects and reports each one to analytics. Each static factory first stores a new
 * AuthenticationApiClient for the given account in the shared apiClient field, then returns a
 * builder. The builder's start reads that field later, so the factory call must come before start.
 * Each start logs an attempt event and forwards the request. When the reply arrives, it logs a
 * succeed or failed event and then passes the result or error unchanged to the caller's callback.
 * The two OTP builders first sign a payload with JWTEncoder and send the request only from inside
 * the signature callback.
 */
package id.zaldarel.authsdk.provider.providers

import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.authentication.storage.JWTEncoder
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.response.BasicResponse
import id.zaldarel.authsdk.response.ClientConfigResponse
import id.zaldarel.authsdk.response.Credentials

object EmbeddedAuthProvider {
    private const val TAG = "EmbeddedAuthProvider"
    /**
     * Shared by all builders and overwritten by every factory call. Builders keep no client of
     * their own, so a builder started after another factory call sends its request through the
     * client made for the newer account. While this is null, start skips the request and the
     * caller's callback is not invoked.
     */
    internal var apiClient :AuthenticationApiClient? = null

    /**
     * The account is kept only as a property; the request goes through the shared apiClient, not
     * through this account.
     */
    class GetClientConfigBuilder internal constructor(val account: DrabeNex) {

        /**
         * Tracks the attempt, then passes the config reply to callback unchanged after tracking
         * the outcome; the failure event carries only the error message.
         */
        fun start(callback: Callback<ClientConfigResponse, AuthenticationException>) {
            AnalyticImpl.trackEvent(EventTrackingProps("api getConfig"))
            apiClient?.getClientConfig()
                ?.start(object :
                    Callback<ClientConfigResponse, AuthenticationException> {
                    override fun onFailure(error: AuthenticationException) {
                        AnalyticImpl.trackEvent(
                            EventTrackingProps(
                                "api getConfig failed", mapOf(
                                    "errorMessage" to error.message
                                )
                            )
                        )
                        callback.onFailure(error)
                    }

                    override fun onSuccess(result: ClientConfigResponse) {
                        AnalyticImpl.trackEvent(EventTrackingProps("api getConfig succeed"))
                        callback.onSuccess(result)
                    }

                })
        }
    }

    /**
     * Must be called before start on the returned builder, because this is where apiClient gets
     * set.
     */
    @JvmStatic
    fun getClientConfig(account: DrabeNex): GetClientConfigBuilder {
        apiClient = AuthenticationApiClient(account)
        return GetClientConfigBuilder(account)
    }

    class RefreshAccessTokenBuilder internal constructor(
        val account: DrabeNex,
        val refreshToken: String,
    ) {
        /**
         * Sends refreshToken for renewal; the new Credentials or the error reach callback exactly
         * as received, each after its analytics event.
         */
        fun start(callback: Callback<Credentials, AuthenticationException>) {
            AnalyticImpl.trackEvent(EventTrackingProps("api refreshAccessToken"))
            apiClient?.renewAuth(refreshToken)
                ?.start(object : Callback<Credentials, AuthenticationException> {
                    override fun onFailure(error: AuthenticationException) {
                        AnalyticImpl.trackEvent(
                            EventTrackingProps(
                                "api refreshAccessToken failed", mapOf(
                                    "errorMessage" to error.message
                                )
                            )
                        )
                        callback.onFailure(error)
                    }

                    override fun onSuccess(result: Credentials) {
                        AnalyticImpl.trackEvent(EventTrackingProps("api refreshAccessToken succeed"))
                        callback.onSuccess(result)
                    }

                })
        }
    }

    /**
     * Replaces the shared apiClient with a client for this account, which affects any builder not
     * yet started.
     */
    @JvmStatic
    fun refreshAccessToken(
        account: DrabeNex,
        refreshToken: String,
    ): RefreshAccessTokenBuilder {
        apiClient = AuthenticationApiClient(account)
        return RefreshAccessTokenBuilder(account, refreshToken)
    }

    class RequestOtpBuilder internal constructor(
        val account: DrabeNex,
    ) {
        fun start(
            channel: String,
            username: String,
            metadata: Map<String, String>?,
            callback: Callback<BasicResponse, AuthenticationException>,
        ) {
            // A null metadata is left out, as the request leaves it out. This map is
            // only signed. The request itself passes channel, username and metadata separately,
            // alongside the signature.
            val payload = mutableMapOf<String, Any>().apply {
                // The client id comes from the account, not from the caller, so the signed payload
                // carries it alongside the caller's values.
                put("client_id", account.clientId)
                put("channel", channel)
                put("username", username)
                if (metadata != null) put("metadata", metadata)
            }
            // The API call is made once the payload signature is ready
            JWTEncoder().createSignature(
                payload, account,
                account.mobileClientId
            ) { signature ->
                AnalyticImpl.trackEvent(
                    EventTrackingProps(
                        "api requestOtp",
                        mapOf("username" to username, "channel" to channel)
                    )
                )
                // apiClient is read here, inside the signature callback, so the client used is
                // whatever the field holds when signing finishes; a factory call made in the
                // meantime would have replaced it. Username and channel are attached to the
                // attempt, succeed and failed events.
                apiClient?.requestOtp(channel, username, metadata, signature)
                    ?.start(object : Callback<BasicResponse, AuthenticationException> {
                        override fun onSuccess(result: BasicResponse) {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps(
                                    "api requestOtp succeed",
                                    mapOf(
                                        "username" to username, "channel" to channel
                                    )
                                )
                            )
                            callback.onSuccess(result)
                        }

                        override fun onFailure(error: AuthenticationException) {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps(
                                    "api requestOtp failed", mapOf(
                                        "errorMessage" to error.message,
                                        "username" to username, "channel" to channel
                                    )
                                )
                            )
                            callback.onFailure(error)
                        }

                    })

            }
        }
    }

    /**
     * Replaces the shared apiClient with a client for this account before returning the OTP
     * request builder.
     */
    @JvmStatic
    fun requestOtp(
        account: DrabeNex,
    ): RequestOtpBuilder {
        apiClient = AuthenticationApiClient(account)
        return RequestOtpBuilder(account)
    }

    class ValidateOtpBuilder internal constructor(
        val account: DrabeNex,
    ) {
        /**
         * Signs a payload built from these arguments plus the account's client id, then sends the
         * same arguments with the signature and returns the resulting Credentials through
         * callback.
         */
        fun start(
            username: String,
            otp: String,
            scope: String,
            cUid: String,
            callback: Callback<Credentials, AuthenticationException>,
        ) {
            val payload = mutableMapOf<String, Any>().apply {
                // A fixed grant type that is signed but not passed to validateOtp, which receives
                // only username, otp, scope, cUid and the signature.
                put("grant_type", "http://auth-provider.example/oauth/grant-type/passwordless/otp")
                put("client_id", account.clientId)
                put("otp", otp)
                put("username", username)
                put("scope", scope)
                put("c_uid", cUid)
            }
            // The API call is made once the payload signature is ready
            JWTEncoder().createSignature(
                payload, account,
                account.mobileClientId
            ) { signature ->
                AnalyticImpl.trackEvent(
                    EventTrackingProps(
                        "api validateOtp",
                        mapOf("username" to username, "cuid" to cUid)
                    )
                )
                // The analytics events carry username and cUid but not the otp value; the attempt
                // event is logged before the client lookup, so it is recorded even when apiClient
                // is null.
                apiClient?.validateOtp(username, otp, scope, cUid, signature)
                    ?.start(object : Callback<Credentials, AuthenticationException> {
                        override fun onSuccess(result: Credentials) {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps(
                                    "api validateOtp succeed",
                                    mapOf(
                                        "username" to username, "cuid" to cUid
                                    )
                                )
                            )
                            callback.onSuccess(result)
                        }

                        override fun onFailure(error: AuthenticationException) {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps(
                                    "api validateOtp failed", mapOf(
                                        "errorMessage" to error.message,
                                        "username" to username, "cuid" to cUid
                                    )
                                )
                            )
                            callback.onFailure(error)
                        }

                    })

            }
        }
    }

    /**
     * Replaces the shared apiClient with a client for this account before returning the OTP
     * validation builder.
     */
    @JvmStatic
    fun validateOtp(
        account: DrabeNex,
    ): ValidateOtpBuilder {
        apiClient = AuthenticationApiClient(account)
        return ValidateOtpBuilder(account)
    }

}
