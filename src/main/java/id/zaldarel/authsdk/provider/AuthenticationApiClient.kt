/*
 * Builds, without sending, the HTTP requests an Android app uses to talk to the authentication
 * server: token exchange and refresh, logout, OTP start and check, profile and token checks,
 * signing keys, client config, server time and personal-data tokens. Each public method reads the
 * domain from drabeNex at call time and appends path segments from the companion constants. It
 * gathers body or query parameters through ParameterBuilder, usually starting with the client id,
 * and picks a GsonAdapter for the response type. The RequestFactory then returns a Request that
 * the caller executes. Server and transport failures become AuthenticationException through the
 * error adapter made in the companion, which turns JSON error bodies into plain maps with
 * JSONObject.toMap.
 */
package id.zaldarel.authsdk.provider

import com.google.gson.Gson

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

import android.util.Base64
import android.util.Log

import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.exceptions.Exception
import id.zaldarel.authsdk.request.internal.GsonAdapter
import id.zaldarel.authsdk.request.network.AuthenticationRequest
import id.zaldarel.authsdk.request.network.BaseAuthenticationRequest
import id.zaldarel.authsdk.request.network.BaseRequest
import id.zaldarel.authsdk.request.network.ErrorAdapter
import id.zaldarel.authsdk.request.network.GsonProvider
import id.zaldarel.authsdk.request.network.ParameterBuilder
import id.zaldarel.authsdk.request.network.Request
import id.zaldarel.authsdk.request.network.RequestFactory
import id.zaldarel.authsdk.response.BasicResponse
import id.zaldarel.authsdk.response.ClientConfigResponse
import id.zaldarel.authsdk.response.Credentials
import id.zaldarel.authsdk.response.IsSimasIdActivatedResponse
import id.zaldarel.authsdk.response.PiiTokenResponse
import id.zaldarel.authsdk.response.ServerTimeResponse
import id.zaldarel.authsdk.response.TimestampResponse
import id.zaldarel.authsdk.response.UserProfile
import id.zaldarel.authsdk.response.ValidateAccessTokenResponse

import java.io.Reader
import java.nio.charset.StandardCharsets
import java.security.PublicKey

import org.json.JSONArray
import org.json.JSONObject

/** API client for the Authentication server.
 *
 * @param drabeNex The DrabeNex APIs for Authentication are tied to.
 * @param factory Request factory to use.
 * @param gson GSON instance for data conversion.
 */

internal class AuthenticationApiClient constructor(
    private val drabeNex: DrabeNex,
    private val factory: RequestFactory<AuthenticationException>,
    private val gson: Gson,
) {
    /**
     * Resolves to the simple class name, "AuthenticationApiClient", and serves as the log tag for
     * the debug lines below.
     */
    private val TAG = AuthenticationApiClient::class.java.simpleName

    /**
     * Both values are read from drabeNex on every access rather than stored here.
     */
    val baseURL: String
        get() = drabeNex.getApiDomainUrl()
    val clientId: String
        get() = drabeNex.clientId

    /**
     * Runs once, during construction and so before any request is built here. The factory is only
     * changed when drabeNex has a user agent; when authUserAgent is null, the factory keeps
     * whatever client info it already had.
     */
    init {
        drabeNex.authUserAgent?.let {
            factory.setAuthClientInfo(it.value)
        }
    }

    /**
     * Creates an instance of the AuthenticationAPIClient with [DrabeNex]
     *
     * @param drabeNex that [AuthenticationApiClient] make operations on.
     */
    constructor(drabeNex: DrabeNex) : this(
        drabeNex,
        RequestFactory(
            drabeNex.networkingClient,
            createErrorAdapter(),
        ),
        GsonProvider.gson,
    )

    /**
     * Posts to base/oauth/token, which carries no version segment, unlike the v1 and v2 oidc token
     * endpoints used by token, renewAuth and validateOtp. The client id is set first and the
     * caller's map is added after it. The request is wrapped in BaseAuthenticationRequest together
     * with the client id and the base URL.
     */
    private fun loginWithToken(parameters: Map<String, String>): AuthenticationRequest {

        val url: HttpUrl =
            baseURL.toHttpUrl().newBuilder()
                .addPathSegment(OAUTH_PATH)
                .addPathSegment(TOKEN_PATH)
                .build()

        // asDictionary yields the finished parameter map, which is attached to the request further
        // down.
        val authenticationParameters = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .addAll(parameters)
            .asDictionary()

        val adapter = GsonAdapter(Credentials::class.java, gson)
        val request: Request<Credentials, AuthenticationException> =
            factory.post(url.toString(), adapter)
        return BaseAuthenticationRequest(request, clientId, baseURL)
            .addParameters(authenticationParameters)
    }

    /**
     * GET to v1/user-info, parsed into UserProfile. No header or parameter is set here.
     */
    private fun profileRequest(): Request<UserProfile, AuthenticationException> {
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(USER_INFO_PATH)
            .build()

        val adapter = GsonAdapter(UserProfile::class.java, gson)
        return factory.get(url.toString(), adapter)
    }

    fun fetchJsonWebKeys(): Request<Map<String, PublicKey>, AuthenticationException> {
        Log.d("JWKS", "fetchJsonWebKeys: ")
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment("simas-id")
            .addPathSegment("protocol")
            .addPathSegment("openid-connect")
            .addPathSegment("certs")
            .build()

        // Parses the response body as a map from string keys to PublicKey values, using
        // GsonAdapter.forMapOf and the shared gson instance.
        val adapter = GsonAdapter.forMapOf(PublicKey::class.java, gson)
        return factory.get(url.toString(), adapter)
    }


    /**
     * GET to v1/oidc/config. The only credential is the client id, sent in a Basic Authorization
     * header built in the lines below.
     */
    fun getClientConfig(): Request<ClientConfigResponse, AuthenticationException> {
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(OIDC_PATH)
            .addPathSegment(CONFIG_PATH)
            .build()
        val adapter = GsonAdapter(ClientConfigResponse::class.java, gson)

        // Encode clientId as Basic Auth
        val clientIdAuth = "$clientId:"
        // Basic credentials with the clientId as user name and an empty password. For clientId
        // "abc", "abc:" encodes to "YWJjOg==". Basic credentials use the standard alphabet, and
        // NO_WRAP keeps the value on one line, as a header needs.
        val clientIdAuthByte =
            Base64.encode(clientIdAuth.toByteArray(), Base64.NO_WRAP)
        // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters for the
        // header value.
        val clientIdAuthBase64 = String(clientIdAuthByte, StandardCharsets.UTF_8)
        return factory.get(url.toString(), adapter)
            .addHeader(HEADER_AUTHORIZATION, "Basic $clientIdAuthBase64")

    }

    fun getServerTime(timeout: Long): Request<ServerTimeResponse, AuthenticationException> {
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(TIME)
            .build()
        val adapter = GsonAdapter(ServerTimeResponse::class.java, gson)
        return factory.get(url.toString(), adapter, timeout)
    }


    /**
     * POST to v1/oidc/logout carrying the client id and the refresh token as parameters. The
     * response is parsed as a TimestampResponse.
     */
    fun invalidateToken(refreshToken: String): Request<TimestampResponse, AuthenticationException> {
        val invalidateParameters = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .setRefreshToken(refreshToken)
            .asDictionary()

        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1).addPathSegment(OIDC_PATH).addPathSegment(LOGOUT_PATH)
            .build()
        val adapter = GsonAdapter(TimestampResponse::class.java, gson)
        return factory.post(url.toString(), adapter).addParameters(invalidateParameters)
    }

    /**
     * GET to v1/user/info with client_id and username as parameters and the caller's signature in
     * the x-signature header. How parameters are placed on a GET is left to the factory. The
     * timeout is passed through as in getServerTime.
     */
    fun isSimasIdActivated(
        username: String,
        timeout: Long,
        signature: String
    ): Request<IsSimasIdActivatedResponse, AuthenticationException> {
        val isSimasIdActivatedParam = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .set(USERNAME_KEY, username)
            .asDictionary()
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(USER_PATH)
            .addPathSegment(INFO_PATH)
            .build()
        val adapter = GsonAdapter(IsSimasIdActivatedResponse::class.java, gson)
        // Logs the full URL; the parameters are kept out of this line.
        Log.d(TAG, "isSimasIdActivated: $url")
        return factory.get(url.toString(), adapter, timeout)
            .addParameters(isSimasIdActivatedParam)
            .addHeader(HEADER_SIGNATURE_KEY, signature)

    }

    /**
     * POST to v1/user/client/cuid. Unlike most calls here it sends no client id: the body holds
     * only c_uid, and the user is identified by the access token. An access token "abc" becomes
     * the header "Bearer abc".
     */
    fun registerUserId(
        accessToken: String,
        cUid: String,
        timeout: Long
    ): Request<BasicResponse, AuthenticationException> {
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(USER_PATH)
            .addPathSegment(CLIENT_PATH)
            .addPathSegment(C_UID_PATH)
            .build()
        val param = ParameterBuilder.newBuilder().set(CUID_KEY, cUid).asDictionary()
        val adapter = GsonAdapter(BasicResponse::class.java, gson)

        return factory.post(url.toString(), adapter, timeout).addParameters(param)
            .addHeader(HEADER_AUTHORIZATION, "Bearer $accessToken")
    }

    /**
     * Refresh-token grant posted to v1/oidc/token, the same endpoint token uses for the
     * authorization-code grant. Only the grant type and the refresh token set it apart.
     */
    fun renewAuth(refreshToken: String): Request<Credentials, AuthenticationException> {
        val parameters = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .setRefreshToken(refreshToken)
            .setGrantType("refresh_token")
            .asDictionary()
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(OIDC_PATH)
            .addPathSegment(TOKEN_PATH)
            .build()
        val adapter = GsonAdapter(Credentials::class.java, gson)
        Log.d(TAG, "Url hitting to refresh token: $url")
        // Only the parameter names are logged, such as client_id and grant_type, so the refresh
        // token value stays out of the log.
        Log.d(TAG, "parameters: ${parameters.keys}")
        // The Content-Type header is set by hand to the form encoding for this call, for token and
        // for validateOtp.
        return factory.post(url.toString(), adapter)
            .addParameters(parameters)
            .addHeader(CONTENT_TYPE_KEY, "application/x-www-form-urlencoded")
    }

    /**
     * Starts a passwordless login by POSTing to v1/auth/embedded/passwordless/start. The body
     * carries the client id, username and channel, plus optional metadata; the signature goes in
     * the x-signature header.
     */
    fun requestOtp(
        channel: String,
        username: String,
        metadata: Map<String, String>?,
        signature: String
    ): Request<BasicResponse, AuthenticationException> {
        val otpParameters = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .set(USERNAME_KEY, username)
            .set(CHANNEL_KEY, channel)
            .asDictionary()
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(AUTH_PATH)
            .addPathSegment(EMBEDDED_PATH)
            .addPathSegment(PASSWORDLESS_PATH)
            .addPathSegment(START_PATH)
            .build()
        val adapter = GsonAdapter(BasicResponse::class.java, gson)
        // The cast to BaseRequest is needed for addParameter with a map value further down. It
        // throws ClassCastException if the factory ever returns some other Request implementation.
        val request = factory.post(url.toString(), adapter)
            .addParameters(otpParameters)
            .addHeader(HEADER_SIGNATURE_KEY, signature) as BaseRequest<BasicResponse, AuthenticationException>
        // Metadata is added as a single nested parameter under "metadata". When it is null the key
        // is left out entirely rather than sent empty.
        if (metadata != null) {
            request.addParameter(
                METADATA_KEY,
                metadata
            )
        }
        return request

    }

    /**
     * The username is sent under phone_number. Each personal field is read from piiData by the
     * same key it is sent under, so a missing entry is passed to set as null.
     */
    fun requestPiiToken(
        username: String,
        piiData: Map<String, String?>,
        signature: String
    ): Request<PiiTokenResponse, AuthenticationException> {
        val parameterBuilder = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .set(PHONE_NUMBER_KEY, username)
            .set(FULL_NAME_KEY, piiData[FULL_NAME_KEY])
            .set(NIK_KEY, piiData[NIK_KEY])
            .set(DATE_OF_BIRTH_KEY, piiData[DATE_OF_BIRTH_KEY])
            .set(EMAIL_KEY, piiData[EMAIL_KEY])
            .asDictionary()
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(COMMON_KYC_PATH)
            .addPathSegment(PII_PATH)
            .build()
        val adapter = GsonAdapter(PiiTokenResponse::class.java, gson)
        return factory.post(url.toString(), adapter)
            .addParameters(parameterBuilder)
            .addHeader(HEADER_SIGNATURE_KEY, signature)
    }


    /**
     * Authorization-code grant: the code, its PKCE code_verifier and the redirect_uri used in the
     * authorize step are posted with the client id to v1/oidc/token.
     */
    fun token(
        authorizationCode: String,
        codeVerifier: String,
        redirectUri: String,
    ): Request<Credentials, AuthenticationException> {
        val parameters = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .setGrantType("authorization_code")
            .set(CODE_KEY, authorizationCode)
            .set(CODE_VERIFIER_KEY, codeVerifier)
            .set(REDIRECT_URI_KEY, redirectUri)
            .asDictionary()

        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(OIDC_PATH)
            .addPathSegment(TOKEN_PATH)
            .build()

        val adapter = GsonAdapter(Credentials::class.java, gson)
        Log.d(TAG, "Url hitting to fetch token: $url")
        // As in renewAuth, only parameter names reach the log, never the code or verifier values.
        Log.d(TAG, "parameters: ${parameters.keys}")


        // The result of the chain below is dropped and request itself is returned. The parameters
        // and header therefore reach the caller only through changes these calls make to request.
        val request = factory.post(url.toString(), adapter)
        request.addParameters(parameters)
            .addHeader(CONTENT_TYPE_KEY, "application/x-www-form-urlencoded");
        return request

    }

    /**
     * GET to v1/oidc/userinfo with the token in a Bearer header. This is a different path from
     * profileRequest's v1/user-info, and it parses into ValidateAccessTokenResponse.
     */
    fun validateAccessToken(accessToken: String): Request<ValidateAccessTokenResponse, AuthenticationException> {
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_1)
            .addPathSegment(OIDC_PATH)
            .addPathSegment(USERINFO_PATH)
            .build()
        val adapter = GsonAdapter(ValidateAccessTokenResponse::class.java, gson)
        return factory.get(url.toString(), adapter)
            .addHeader(HEADER_AUTHORIZATION, "Bearer $accessToken")

    }

    /**
     * Exchanges an OTP for credentials at v2/oidc/token, the only v2 endpoint here. The body
     * carries the client id, username, the passwordless OTP grant type, otp, c_uid and scope. The
     * request is signed with x-signature and sent form-encoded.
     */
    fun validateOtp(
        username: String,
        otp: String,
        scope: String,
        cUid: String,
        signature: String
    ): Request<Credentials, AuthenticationException> {
        val parameters = ParameterBuilder.newBuilder()
            .setClientId(clientId)
            .set(USERNAME_KEY, username)
            .setGrantType("http://auth-provider.example/oauth/grant-type/passwordless/otp")
            .set(ONE_TIME_PASSWORD_KEY, otp)
            .set(CUID_KEY, cUid)
            .set(SCOPE_KEY, scope)
            .asDictionary()
        val url = baseURL.toHttpUrl()
            .newBuilder()
            .addPathSegment(VERSION_2)
            .addPathSegment(OIDC_PATH)
            .addPathSegment(TOKEN_PATH)
            .build()

        val adapter = GsonAdapter(Credentials::class.java, gson)
        return factory.post(url.toString(), adapter)
            .addParameters(parameters)
            .addHeader(HEADER_SIGNATURE_KEY, signature)
            .addHeader(CONTENT_TYPE_KEY, "application/x-www-form-urlencoded")

    }


    /**
     * Path segments and parameter or header names shared by the builders above. Changing a value
     * changes the URL or the name sent on the wire for every method that uses it.
     */
    companion object {
        @Deprecated(" V1")
        private const val HEADER_SIGNATURE_KEY = "x-signature"
        @Deprecated(" V1")
        private const val HEADER_AUTHORIZATION = "Authorization"
        @Deprecated(" V1")
        private const val CLIENT_PATH = "client"
        @Deprecated(" V1")
        private const val CONTENT_TYPE_KEY = "Content-Type"

        @Deprecated(" V1")
        private const val PASSWORD_KEY ="password"
        @Deprecated(" V1")
        private const val JWKS_FILE_PATH = "jwks.json"
        @Deprecated(" V1")
        private const val VERSION_2 = "v2"
        @Deprecated(" V1")
        private const val OIDC_PATH = "oidc"
        @Deprecated(" V1")
        private const val WELL_KNOWN_PATH = ".well-known"
        @Deprecated(" V1")
        private const val OAUTH_PATH = "oauth"
        @Deprecated(" V1")
        private const val TOKEN_PATH = "token"
        @Deprecated(" V1")
        private const val CODE_KEY = "code"
        @Deprecated(" V1")
        private const val CODE_VERIFIER_KEY = "code_verifier"
        @Deprecated(" V1")
        private const val REDIRECT_URI_KEY = "redirect_uri"
        @Deprecated(" V1")
        private const val SCOPE_KEY = "scope"
        @Deprecated(" V1")
        private const val AUTH_PATH = "auth"
        @Deprecated(" V1")
        private const val EMBEDDED_PATH = "embedded"
        @Deprecated(" V1")
        private const val PASSWORDLESS_PATH = "passwordless"
        @Deprecated(" V1")
        private const val START_PATH = "start"
        @Deprecated(" V1")
        private const val USERNAME_KEY = "username"
        @Deprecated(" V1")
        private const val CHANNEL_KEY = "channel"
        @Deprecated(" V1")
        private const val METADATA_KEY = "metadata"
        @Deprecated(" V1")
        private const val COMMON_KYC_PATH = "common-kyc"
        @Deprecated(" V1")
        private const val PII_PATH = "pii"
        @Deprecated(" V1")
        private const val PHONE_NUMBER_KEY = "phone_number"
        @Deprecated(" V1")
        private const val FULL_NAME_KEY = "full_name"
        @Deprecated(" V1")
        private const val NIK_KEY = "nik"
        @Deprecated(" V1")
        private const val DATE_OF_BIRTH_KEY = "date_of_birth"
        @Deprecated(" V1")
        private const val EMAIL_KEY = "email"
        @Deprecated(" V1")
        private const val EMAIL_CONNECTION = "email"
        @Deprecated(" V1")
        private const val SMS_CONNECTION = "sms"
        @Deprecated(" V1")
        private const val USER_PATH = "user"
        @Deprecated(" V1")
        private const val INFO_PATH = "info"
        @Deprecated(" V1")
        private const val C_UID_PATH = "cuid"
        @Deprecated(" V1")
        private const val CUID_KEY = "c_uid"
        @Deprecated(" V1")
        private const val OAUTH_CODE_KEY = "auth_code"
        @Deprecated(" V1")
        private const val VALIDATE_PATH = "validate"
        @Deprecated(" V1")
        private const val ONE_TIME_PASSWORD_KEY = "otp"
        @Deprecated(" V1")
        private const val VERSION_1 = "v1"
        @Deprecated(" V1")
        private const val LOGOUT_PATH = "logout"
        @Deprecated(" V1")
        private const val USER_INFO_PATH = "user-info"
        @Deprecated(" V1")
        private const val CONFIG_PATH = "config"
        @Deprecated(" V1")
        private const val TIME = "time"
        @Deprecated(" V1")
        private const val USERINFO_PATH = "userinfo"

        /**
         * Turns a JSONObject into nested Kotlin values. Objects become maps, arrays become lists
         * and JSONObject.NULL becomes null; other values are kept as org.json returns them.
         */
        fun JSONObject.toMap(): Map<String, *> {
            return keys().asSequence().associateWith {
                when (val value = this[it]) {
                    is JSONArray -> {
                        // Each element is keyed by its index as a string, so the array can be fed
                        // back through toMap and its nested arrays and objects get converted too.
                        // For [1, {"a":2}, null] the map is {"0":1, "1":{"a":2}, "2":NULL}, which
                        // ends as a list holding 1, a map with a=2, and null.
                        val map = (0 until value.length()).associate { index ->
                            index.toString() to value.get(index)
                        }
                        // The list is read back from the map's values, so its order is the order
                        // in which that JSONObject returns its keys.
                        JSONObject(map).toMap().values.toList()
                    }

                    is JSONObject -> {
                        value.toMap()
                    }

                    // This branch works through equality: JSONObject.NULL compares equal to the
                    // sentinel that org.json stores for JSON null.
                    JSONObject.NULL -> {
                        null
                    }

                    else -> {
                        value
                    }
                }
            }
        }

        /**
         * The error adapter the secondary constructor gives to RequestFactory. Each of its three
         * paths turns a failure into an AuthenticationException.
         */
        private fun createErrorAdapter(): ErrorAdapter<AuthenticationException> {
            val mapAdapter: GsonAdapter<Map<String, Any>> = GsonAdapter.forMap(
                GsonProvider.gson,
            )
            return object : ErrorAdapter<AuthenticationException> {
                override fun fromRawResponse(
                    statusCode: Int,
                    bodyText: String,
                    headers: Map<String, List<String>>,
                ): AuthenticationException {
                    // The whole body text becomes the exception message as is, together with the
                    // HTTP status code; no parsing is attempted.
                    return AuthenticationException(bodyText, statusCode)
                }

                // Used when the request throws instead of returning a response. A null message
                // falls back to "Something went wrong", and the cause is wrapped in the SDK's own
                // Exception class, which the import places in scope instead of kotlin.Exception.
                override fun fromException(cause: Throwable): AuthenticationException {
                    return AuthenticationException(
                        cause.message ?: "Something went wrong",
                        Exception(cause.message ?: "Something went wrong", cause),
                    )
                }

                // Reads the entire body, parses it as a JSON object and converts it with toMap, so
                // the exception carries the server's error fields as a map next to the status
                // code. A body that is not a JSON object makes the JSONObject constructor throw
                // JSONException.
                override fun fromJsonResponse(
                    statusCode: Int,
                    reader: Reader,
                ): AuthenticationException {
                    return AuthenticationException(
                        JSONObject(
                            reader.readText(),
                        ).toMap() as Map<String, Any>,
                        statusCode,
                    )
                }
            }
        }
    }
}
