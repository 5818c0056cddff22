package id.zaldarel.authsdk.provider.providers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.authentication.storage.JWTEncoder
import id.zaldarel.authsdk.authentication.storage.SecureCredentialsManager
import id.zaldarel.authsdk.authentication.storage.SharedPreferencesStorage
import id.zaldarel.authsdk.authentication.storage.CredentialsManagerException
import id.zaldarel.authsdk.authentication.storage.trackAnalyticEvent
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.provider.AuthorizeResult
import id.zaldarel.authsdk.provider.CustomTabsOptions
import id.zaldarel.authsdk.provider.ResumableManager
import id.zaldarel.authsdk.provider.authmanager.LoginOAuthManager
import id.zaldarel.authsdk.provider.authmanager.LoginWithPinOAuthManager
import id.zaldarel.authsdk.provider.authmanager.LogoutManager
import id.zaldarel.authsdk.provider.authmanager.RegisterOAuthManager
import id.zaldarel.authsdk.response.Credentials
import id.zaldarel.authsdk.response.PiiTokenResponse
import id.zaldarel.authsdk.response.TimestampResponse
import id.zaldarel.authsdk.util.PKCE
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.Locale

public object WebAuthProvider {

    private val TAG = WebAuthProvider::class.simpleName

    /**
     * Holds the one flow waiting for its browser redirect, so resume can route the returning
     * Intent to it. Every start clears it first, so starting a new flow drops any earlier one that
     * was still waiting.
     */
    internal var managerInstance: ResumableManager? = null

    internal fun resetManagerInstance() {
        managerInstance = null
    }

    internal fun buildRedirectUri(context: Context): String {
        return "${context.packageName}://drabenex/android/callback"
    }

    /**
     * Entry point for the WebAuth login flow.
     * It setups all the parameters required for login request by using a WebAuthProvider.LoginBuilder instance.
     * @param account account information to use
     * @return a builder instance to set up
     */
    @JvmStatic
    public fun login(account: DrabeNex): LoginBuilder = LoginBuilder(account)

    /**
     * Class that setups the initial parameters of a WebAuth authentication.
     * Use the helper methods present in this class to change parameters like the scheme and the scope.
     * Calling WebAuthProvider.LoginBuilder.start will ask for the browser application to perform the authentication and will invoke the Callback when finished.
     */
    public class LoginBuilder(private val account: DrabeNex) {
        private val values = mutableMapOf<String, String>()
        private val headers = mutableMapOf<String, String>()
        private var ctOptions: CustomTabsOptions = CustomTabsOptions.newBuilder().build()
        private var pkce: PKCE? = null
        private var scheme = "https"
        private var redirectUri: String? = null
        private var leeway: Int? = null
        private var issuer: String? = null

        /**
         * Starts the authentication
         *
         * @param activity activity that will be used to start the authentication.
         * @param callback callback to get the result of the authentication process
         */
        public fun start(
            username: String? = "",
            activity: Activity,
            callback: Callback<Credentials, AuthenticationException>
        ) {
            trackAnalyticEvent("web login started")
            // values lives as long as the builder, so entries from an earlier start on the same
            // builder stay in place. These three keys are rewritten on every call.
            values["biometric"] = "1"
            values["flow"] = "login"
            // A null username becomes "", so the "username" key is always sent for this flow.
            values["username"] = username ?: ""

            redirectUri = buildRedirectUri(activity)

            // Reset before the browser check, so a start that fails here leaves nothing behind for
            // resume to pick up.
            resetManagerInstance()
            // Without a compatible browser the callback fails right away, with code
            // "browser_not_available". No manager is stored, so a later resume returns false.
            if (!ctOptions.hasCompatibleBrowser(activity.packageManager)) {
                callback.onFailure(
                    AuthenticationException(
                        "browser_not_available",
                        "No compatible Browser application is installed."
                    )
                )
                return
            }

            val manager = LoginOAuthManager(account, callback, values, ctOptions, activity)
            manager.setHeaders(headers)
            manager.setPKCE(pkce)
            manager.setIdTokenVerificationLeeway(leeway)
            manager.setIdTokenVerificationIssuer(issuer)
            // Stored before the browser is launched, so a redirect that arrives as soon as the
            // browser returns already finds its manager in resume.
            managerInstance = manager
            // Non-null here because it was assigned from buildRedirectUri earlier in this method.
            manager.startAuthentication(activity, redirectUri!!, 110)
        }

        /**
         * Set a custom scheme. A warning is logged when it isn't lowercase,
         * as Android expects the scheme to be lowercase.
         *
         * @param scheme the custom scheme
         */
        public fun withScheme(scheme: String): LoginBuilder {
            // The check only warns. The scheme is stored exactly as given, whatever its case.
            if (scheme != scheme.lowercase(Locale.ROOT)) {
                Log.w(
                    TAG,
                    "Please provide the scheme in lowercase and make sure it's the same configured " +
                            "in the intent filter. Android expects the scheme to be lowercase."
                )
            }
            this.scheme = scheme
            return this
        }

        /**
         * Set the scope used to perform the authentication.
         *
         * @param scope to request
         */
        public fun withScope(scope: String): LoginBuilder {
            // Stored in values and sent with every later start of this builder, until it is
            // overwritten.
            values["scope"] = scope
            return this
        }
    }

    /**
     * Entry point for the Logout request.
     * It setups all the parameters required for the logout request by using a WebAuthProvider.LogoutBuilder instance.
     * @param account account information to use
     * @return a builder instance to setup.
     */
    @JvmStatic
    public fun logout(account: DrabeNex): LogoutBuilder = LogoutBuilder(account)

    /**
     * Class that setups the initial parameters of a WebAuth Logout.
     * Calling WebAuthProvider.LogoutBuilder.start will ask for the browser application to perform the logout and will invoke the Callback when finished.
     */
    public class LogoutBuilder(private val account: DrabeNex) {
        private var ctOptions: CustomTabsOptions = CustomTabsOptions.newBuilder().build()
        private var scheme = "http"
        private var federated = false
        private var redirectUri: String? = null
        private var username: String = ""


        /**
         * Starts an activity to perform the web log out.
         *
         * @param context  to use for starting the activity.
         * @param callback to receive the result to.
         */
        public fun start(
            context: Context,
            username: String,
            callback: Callback<Void?, AuthenticationException>
        ) {
            trackAnalyticEvent("web logout started")
            redirectUri = buildRedirectUri(context)
            // Kept so that the public await, which takes no username, reuses the one from the last
            // start.
            this.username = username
            resetManagerInstance()
            // Same browser check as login. Here the failure is also tracked, with its message or
            // "" if the message is null, before the callback is told.
            if (!ctOptions.hasCompatibleBrowser(context.packageManager)) {
                val error =
                    AuthenticationException(
                        "browser_not_available",
                        "No compatible Browser application is installed."
                    )
                AnalyticImpl.trackEvent(
                    EventTrackingProps("web logout failed", mapOf("errorMessage" to (error.message ?: "")))
                )
                callback.onFailure(error)
                return
            }
            val manager = LogoutManager(
                account,
                callback,
                redirectUri!!,
                ctOptions,
                federated,
                username
            )
            // Stored before startLogout so the logout redirect can be matched in resume.
            managerInstance = manager
            manager.startLogout(context)
        }

        /**
         * Performs the Logout request.
         * If the process fails a [AuthenticationException] will be thrown and can be handled.
         *
         * @param context
         */
        public suspend fun await(context: Context) {
            // Uses the username saved by the last start on this builder. That is "" if start has
            // not run. The request runs on Dispatchers.Main.immediate.
            await(context, username, Dispatchers.Main.immediate)
        }

        /**
         * Performs the log out request on the given coroutine context.
         *
         * @param context a valid context.
         * @param coroutineContext the CoroutineContext to run the request on.
         */
        internal suspend fun await(
            context: Context,
            username: String,
            coroutineContext: CoroutineContext
        ) {

            withContext(coroutineContext) {
                // Bridges the callback API to a suspend call. A failure callback is rethrown as
                // the AuthenticationException. No cancellation handler is registered, so
                // cancelling the coroutine does not stop a logout that has already started.
                suspendCancellableCoroutine<Unit> { continuation ->
                    start(context, username, object : Callback<Void?, AuthenticationException> {
                        override fun onFailure(error: AuthenticationException) {
                            continuation.resumeWithException(
                                error
                            )
                        }

                        override fun onSuccess(result: Void?) {
                            continuation.resume(Unit)
                        }
                    })
                }
            }
        }

        /**
         * Set a custom scheme. A warning is logged when it isn't lowercase,
         * as Android expects the scheme to be lowercase.
         *
         * @param scheme the custom scheme
         */
        public fun withScheme(scheme: String): LogoutBuilder {
            if (scheme != scheme.lowercase(Locale.ROOT)) {
                Log.w(
                    TAG,
                    "Please provide the scheme in lowercase and make sure it's the same configured " +
                            "in the intent filter. Android expects the scheme to be lowercase."
                )
            }
            this.scheme = scheme
            return this
        }

        /**
         * Marks the logout as federated.
         */
        public fun withFederated(): LogoutBuilder {
            // Once set, it cannot be unset on this builder. Every later start sends a federated
            // logout.
            federated = true
            return this
        }

        /**
         * Sets the Custom Tabs Options to use.
         *
         * @param options custom tab options
         * @return the builder instance so you can keep chaining calls.
         */
        public fun withCustomTabsOptions(options: CustomTabsOptions): LogoutBuilder {
            // Replaces the default options. The browser check in start uses these options, so it
            // reflects the browsers they allow.
            ctOptions = options
            return this
        }

    }

    /**
     * Resumes a previously started flow with the result delivered in the given [Intent].
     *
     * @param intent the Intent containing the result.
     * @return true if the call was resumed, or false if it was discarded
     */
    public fun resume(intent: Intent?): Boolean {
        // Returns false when no flow is waiting. This happens before any start, after a handled
        // resume, after a failed browser check, or once the process has been recreated and this
        // object's state is gone.
        if (managerInstance == null) {
            Log.w(
                TAG,
                "There is no previous instance of this provider."
            )
            return false
        }
        val result = AuthorizeResult(intent)
        // The manager is cleared only when it reports the Intent as handled. An unrelated or
        // unmatched Intent leaves it in place for a later resume call.
        val handled = managerInstance!!.resume(result)
        if (handled) {
            resetManagerInstance()
        }
        return handled
    }

    /**
     * Entry point for the WebAuth Register flow.
     * It setups all the parameters required for register request by using a WebAuthProvider.RegisterBuilder instance.
     * @param account account information to use
     * @return a builder instance to set up
     */
    @JvmStatic
    public fun register(account: DrabeNex, username: String): RegisterBuilder = RegisterBuilder(account, username)

    /**
     * Class that setups the initial parameters of a WebAuth Register flow.
     * Use the helper methods present in this class to change parameters like the scheme and the scope.
     * Calling WebAuthProvider.RegisterBuilder.start will ask for the browser application to perform the authentication and will invoke the Callback when finished.
     */
    public class RegisterBuilder(internal val account: DrabeNex, private val username: String) {
        internal val values = mutableMapOf<String, String>()
        internal val headers = mutableMapOf<String, String>()
        internal var ctOptions: CustomTabsOptions = CustomTabsOptions.newBuilder().build()
        internal var pkce: PKCE? = null
        private var scheme = "https"
        internal var redirectUri: String? = null
        internal var leeway: Int? = null
        internal var issuer: String? = null

        /**
         * Starts the authentication
         *
         * @param activity activity that will be used to start the authentication.
         * @param callback callback to get the result of the authentication process
         */
        public fun start(
            piiData: Map<String, String>,
            activity: Activity,
            callback: Callback<Credentials, AuthenticationException>
        ) {
            // The username is sent to analytics in plain form as the event property.
            AnalyticImpl.trackEvent(EventTrackingProps("web register started", mapOf("username" to username)))
            values["username"] = username
            values["flow"] = "register"

            val params = mutableMapOf<String, String>()
            params["client_id"] = account.clientId
            params["phone_number"] = username
            // Optional fields are signed only when present and not blank. client_id and
            // phone_number are always signed. For example, { "email" to " " } adds no email entry.
            if (!piiData["full_name"].isNullOrBlank()) {
                params["full_name"] = piiData["full_name"]!!
            }
            if (!piiData["nik"].isNullOrBlank()) {
                params["nik"] = piiData["nik"]!!
            }
            if (!piiData["date_of_birth"].isNullOrBlank()) {
                params["date_of_birth"] = piiData["date_of_birth"]!!
            }
            if (!piiData["email"].isNullOrBlank()) {
                params["email"] = piiData["email"]!!
            }
            // Signing is asynchronous. Everything after this point runs inside its callback, so
            // start returns before any request or browser launch.
            JWTEncoder().createSignature(params, account, account.mobileClientId) { signature ->
                trackAnalyticEvent("api requestPiiToken")
                val client = AuthenticationApiClient(account)
                client.requestPiiToken(
                    username,
                    piiData,
                    signature
                ).start(object :
                    Callback<PiiTokenResponse, AuthenticationException> {
                    override fun onSuccess(result: PiiTokenResponse) {
                        activity?.let {
                            trackAnalyticEvent("api requestPiiToken succeed")
                            redirectUri = buildRedirectUri(activity)

                            // Runs only after signing and the PII token request have finished.
                            // Until then managerInstance still holds whatever flow was stored
                            // earlier, and a resume in that window goes to that flow.
                            resetManagerInstance()
                            if (!ctOptions.hasCompatibleBrowser(activity.packageManager)) {
                                callback.onFailure(
                                    AuthenticationException(
                                        "browser_not_available",
                                        "No compatible Browser application is installed."
                                    )
                                )
                                // This return leaves onSuccess, not start, because let is inline.
                                // start itself returned long before this callback runs.
                                return
                            }

                            val manager = RegisterOAuthManager(account, callback, values, ctOptions, activity)
                            manager.setHeaders(headers)
                            manager.setPKCE(pkce)
                            manager.setIdTokenVerificationLeeway(leeway)
                            manager.setIdTokenVerificationIssuer(issuer)
                            // Only this path attaches the PII token. The manager must receive it
                            // before startAuthentication builds the request.
                            manager.addPiiToken(result.piiToken.toString())
                            managerInstance = manager
                            manager.startAuthentication(activity, redirectUri!!, 111)
                        }
                    }

                    // A failed PII token request does not end the flow. The browser flow still
                    // starts, only without addPiiToken. The callback hears of the failure only
                    // through the manager or the browser check.
                    override fun onFailure(error: AuthenticationException) {
                        activity?.let {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps("api requestPiiToken failed", mapOf("errorMessage" to error.message))
                            )
                            redirectUri = buildRedirectUri(activity)

                            resetManagerInstance()
                            if (!ctOptions.hasCompatibleBrowser(activity.packageManager)) {
                                callback.onFailure(
                                    AuthenticationException(
                                        "browser_not_available",
                                        "No compatible Browser application is installed."
                                    )
                                )
                                return
                            }

                            val manager = RegisterOAuthManager(account, callback, values, ctOptions, activity)
                            manager.setHeaders(headers)
                            manager.setPKCE(pkce)
                            manager.setIdTokenVerificationLeeway(leeway)
                            manager.setIdTokenVerificationIssuer(issuer)
                            managerInstance = manager
                            manager.startAuthentication(activity, redirectUri!!, 111)
                        }
                    }
                })
            }
        }

        /**
         * Set a custom scheme. A warning is logged when it isn't lowercase,
         * as Android expects the scheme to be lowercase.
         *
         * @param scheme the custom scheme
         */
        public fun withScheme(scheme: String): RegisterBuilder {
            if (scheme != scheme.lowercase(Locale.ROOT)) {
                Log.w(
                    TAG,
                    "Please provide the scheme in lowercase and make sure it's the same configured " +
                            "in the intent filter. Android expects the scheme to be lowercase."
                )
            }
            this.scheme = scheme
            return this
        }

        /**
         * Set the scope used to perform the authentication.
         *
         * @param scope to request
         */
        public fun withScope(scope: String): RegisterBuilder {
            values["scope"] = scope
            return this
        }
    }


    /**
     * Entry point for the WebAuth login with pin flow.
     * It setups all the parameters required for login request by using a WebAuthProvider.LoginWithPinBuilder instance.
     * @param account account information to use
     * @return a builder instance to set up
     */
    @JvmStatic
    public fun loginWithPin(account: DrabeNex): LoginWithPinBuilder = LoginWithPinBuilder(account)

    /**
     * Class that setups the initial parameters of a WebAuth loginWithPin flow.
     * Use the helper methods present in this class to change parameters like the scheme and the scope.
     * Calling WebAuthProvider.LoginWithPinBuilder.start will ask for the browser application to perform the authentication and will invoke the Callback when finished.
     */
    public class LoginWithPinBuilder(private val account: DrabeNex) {
        private val values = mutableMapOf<String, String>()
        private val headers = mutableMapOf<String, String>()
        private var ctOptions: CustomTabsOptions = CustomTabsOptions.newBuilder().build()
        private var pkce: PKCE? = null
        private var scheme = "https"
        private var redirectUri: String? = null
        private var leeway: Int? = null
        private var issuer: String? = null

        /**
         * Starts the authentication
         *
         * @param context context that will be used to start the authentication.
         * @param callback callback to get the result of the authentication process
         */
        public fun start(
            context: Context,
            username: String?,
            callback: Callback<Credentials, AuthenticationException>
        ) {
            trackAnalyticEvent("web loginWithPin started")
            values["biometric"] = "0"
            values["flow"] = "login"
            // Unlike LoginBuilder, a null username leaves the key untouched. The key is then
            // absent, or keeps the value from an earlier start on this builder.
            if (username != null) {
                values["username"] = username
            }

            redirectUri = buildRedirectUri(context)

            resetManagerInstance()
            if (!ctOptions.hasCompatibleBrowser(context.packageManager)) {
                callback.onFailure(
                    AuthenticationException(
                        "browser_not_available",
                        "No compatible Browser application is installed."
                    )
                )
                return
            }

            // This manager is built without the activity. The context passed to
            // startAuthentication is its only handle for launching the browser.
            val manager = LoginWithPinOAuthManager(account, callback, values, ctOptions)
            manager.setHeaders(headers)
            manager.setPKCE(pkce)
            manager.setIdTokenVerificationLeeway(leeway)
            manager.setIdTokenVerificationIssuer(issuer)
            managerInstance = manager
            manager.startAuthentication(context, redirectUri!!, 110)
        }

        /**
         * Set a custom scheme. A warning is logged when it isn't lowercase,
         * as Android expects the scheme to be lowercase.
         *
         * @param scheme the custom scheme
         */
        public fun withScheme(scheme: String): LoginWithPinBuilder {
            if (scheme != scheme.lowercase(Locale.ROOT)) {
                Log.w(
                    TAG,
                    "Please provide the scheme in lowercase and make sure it's the same configured " +
                            "in the intent filter. Android expects the scheme to be lowercase."
                )
            }
            this.scheme = scheme
            return this
        }

        /**
         * Set the scope used to perform the authentication.
         *
         * @param scope to request
         */
        public fun withScope(scope: String): LoginWithPinBuilder {
            values["scope"] = scope
            return this
        }
    }


    /**
     * Entry point for invalidating the stored or a given refresh token.
     * @param account account information to use
     * @return a builder instance to set up
     */
    @JvmStatic
    public fun invalidateToken(account: DrabeNex): InvalidateTokenBuilder = InvalidateTokenBuilder(account)

    /**
     * Two ways to invalidate a refresh token. start uses the one in the stored credentials and
     * clears them on success. startWithRefreshToken uses the token it is given.
     */
    public class InvalidateTokenBuilder(private val account: DrabeNex) {
        private companion object {
            const val CREDENTIALS_ERROR_CODE = "invalid_state.credential_manager_exception"
        }

        /**
         * Invalidates the refresh token of the stored credentials and clears them on success.
         *
         * @param context  not used; the account's context is used instead.
         *
         */
        public fun start(
            context: Context,
            callback: Callback<TimestampResponse, AuthenticationException>
        ) {

            // If account.context is null, nothing is done. If no valid credentials are stored, or
            // they carry no refresh token, or they can't be read, the callback gets the failure.
            account.context?.let {
                val authenticationAPIClient =
                    AuthenticationApiClient(account)
                val manager = SecureCredentialsManager(
                    it,
                    authenticationAPIClient,
                    SharedPreferencesStorage(it)
                )
                if (manager.hasValidCredentials()) {
                    manager.getCredentials(object :
                        Callback<Credentials, CredentialsManagerException> {
                        override fun onSuccess(credentials: Credentials) {
                            credentials.refreshToken?.let {
                                trackAnalyticEvent("api invalidateToken")
                                authenticationAPIClient
                                    .invalidateToken(it)
                                    .start(object :
                                        Callback<TimestampResponse, AuthenticationException> {
                                        override fun onSuccess(result: TimestampResponse) {
                                            trackAnalyticEvent("api invalidateToken succeed")
                                            // The callback runs before the stored credentials are
                                            // cleared. Code in onSuccess can therefore still read
                                            // them.
                                            callback.onSuccess(result)
                                            manager.clearCredentials()
                                        }

                                        override fun onFailure(error: AuthenticationException) {
                                            AnalyticImpl.trackEvent(
                                                EventTrackingProps("api invalidateToken failed", mapOf("errorMessage" to error.description))
                                            )
                                            callback.onFailure(error)
                                        }
                                    })
                            } ?: callback.onFailure(
                                AuthenticationException(CREDENTIALS_ERROR_CODE, "The stored credentials have no refresh token")
                            )

                        }

                        // A failure to read the stored credentials is tracked and logged, and
                        // passed on.
                        override fun onFailure(error: CredentialsManagerException) {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps("api invalidateToken failed", mapOf("errorMessage" to error.message))
                            )
                            Log.d("Caller Activity", "onFailure: for fetching refresh token")
                            callback.onFailure(AuthenticationException(CREDENTIALS_ERROR_CODE, error.message ?: "Failed to read the stored credentials"))
                        }
                    })
                } else {
                    callback.onFailure(AuthenticationException(CREDENTIALS_ERROR_CODE, "No valid credentials are stored"))
                }
            }
        }

        // Invalidates the given refresh token directly, without looking at stored credentials.
        // Unlike start, a success here leaves the stored credentials untouched. If account.context
        // is null, nothing happens and the callback is never invoked.
        public fun startWithRefreshToken(
            context: Context,
            refreshToken: String,
            callback: Callback<TimestampResponse, AuthenticationException>
        ) {

            account.context?.let {
                val authenticationAPIClient =
                    AuthenticationApiClient(account)
                val manager = SecureCredentialsManager(
                    it,
                    authenticationAPIClient,
                    SharedPreferencesStorage(it)
                )

                trackAnalyticEvent("api invalidateToken")
                authenticationAPIClient
                    .invalidateToken(refreshToken)
                    .start(object :
                        Callback<TimestampResponse, AuthenticationException> {
                        override fun onSuccess(result: TimestampResponse) {
                            trackAnalyticEvent("api invalidateToken succeed")
                            callback.onSuccess(result)
                        }

                        override fun onFailure(error: AuthenticationException) {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps("api invalidateToken failed", mapOf("errorMessage" to error.description))
                            )
                            callback.onFailure(error)
                        }
                    })
            }

        }
    }

    /**
     * Entry point for the landing page flow.
     * It setups all the parameters required for the landing page request by using a WebAuthProvider.LandingPageBuilder instance.
     * @param account account information to use
     * @return a builder instance to set up
     */
    @JvmStatic
    public fun openLandingPage(account: DrabeNex): LandingPageBuilder = LandingPageBuilder(account)

    /**
     * Class that setups the initial parameters of the landing page flow.
     * Use the helper methods present in this class to change parameters like the scheme and the scope.
     * Calling WebAuthProvider.LandingPageBuilder.start will ask for the browser application to open the landing page and will invoke the Callback when finished.
     */
    public class LandingPageBuilder(internal val account: DrabeNex) {
        internal val values = mutableMapOf<String, String>()
        internal val headers = mutableMapOf<String, String>()
        internal var ctOptions: CustomTabsOptions = CustomTabsOptions.newBuilder().build()
        internal var pkce: PKCE? = null
        private var scheme = "https"
        internal var redirectUri: String? = null
        internal var leeway: Int? = null
        internal var issuer: String? = null

        /**
         * Starts the landing page flow
         *
         * @param activity activity that will be used to open the landing page.
         * @param callback callback to get the result of the authentication process
         */
        public fun start(
            username: String,
            piiData: Map<String, String>,
            activity: Activity,
            callback: Callback<Credentials, AuthenticationException>
        ) {
            AnalyticImpl.trackEvent(EventTrackingProps("web landing page started", mapOf("username" to username)))
            values["username"] = username
            // The landing page flow sends the same "register" flow value as RegisterBuilder. It
            // differs only by calling openLandingPage instead of startAuthentication.
            values["flow"] = "register"

            val params = mutableMapOf<String, String>()
            params["client_id"] = account.clientId
            params["phone_number"] = username
            // The same signing rule as registration: blank or missing optional fields are left out
            // of the signed params.
            if (!piiData["full_name"].isNullOrBlank()) {
                params["full_name"] = piiData["full_name"]!!
            }
            if (!piiData["nik"].isNullOrBlank()) {
                params["nik"] = piiData["nik"]!!
            }
            if (!piiData["date_of_birth"].isNullOrBlank()) {
                params["date_of_birth"] = piiData["date_of_birth"]!!
            }
            if (!piiData["email"].isNullOrBlank()) {
                params["email"] = piiData["email"]!!
            }
            JWTEncoder().createSignature(params, account, account.mobileClientId) { signature ->
                trackAnalyticEvent("api requestPiiToken")
                val client = AuthenticationApiClient(account)
                client.requestPiiToken(
                    username,
                    piiData,
                    signature
                ).start(object :
                    Callback<PiiTokenResponse, AuthenticationException> {
                    override fun onSuccess(result: PiiTokenResponse) {
                        activity?.let {
                            trackAnalyticEvent("api requestPiiToken succeed")
                            redirectUri = buildRedirectUri(activity)
                            resetManagerInstance()
                            if (!ctOptions.hasCompatibleBrowser(activity.packageManager)) {
                                callback.onFailure(
                                    AuthenticationException(
                                        "browser_not_available",
                                        "No compatible Browser application is installed."
                                    )
                                )
                                return
                            }

                            val manager = RegisterOAuthManager(account, callback, values, ctOptions, activity)
                            manager.setHeaders(headers)
                            manager.setPKCE(pkce)
                            manager.setIdTokenVerificationLeeway(leeway)
                            manager.setIdTokenVerificationIssuer(issuer)
                            manager.addPiiToken(result.piiToken.toString())
                            // Stored before the landing page opens, so its redirect reaches this
                            // manager through resume.
                            managerInstance = manager
                            manager.openLandingPage(
                                activity,
                                redirectUri!!,
                                111
                            )
                        }
                    }

                    // As in registration, a failed PII token request still opens the landing page,
                    // only without a PII token.
                    override fun onFailure(error: AuthenticationException) {
                        activity?.let {
                            AnalyticImpl.trackEvent(
                                EventTrackingProps("api requestPiiToken failed", mapOf("errorMessage" to error.message))
                            )
                            redirectUri = buildRedirectUri(activity)

                            resetManagerInstance()
                            if (!ctOptions.hasCompatibleBrowser(activity.packageManager)) {
                                callback.onFailure(
                                    AuthenticationException("browser_not_available", "No compatible Browser application is installed.")
                                )
                                return
                            }

                            val manager = RegisterOAuthManager(account, callback, values, ctOptions, activity)
                            manager.setHeaders(headers)
                            manager.setPKCE(pkce)
                            manager.setIdTokenVerificationLeeway(leeway)
                            manager.setIdTokenVerificationIssuer(issuer)
                            managerInstance = manager
                            manager.openLandingPage(activity, redirectUri!!, 111)
                        }
                    }
                })
            }
        }

        /**
         * Set a custom scheme. A warning is logged when it isn't lowercase,
         * as Android expects the scheme to be lowercase.
         *
         * @param scheme the custom scheme
         */
        public fun withScheme(scheme: String): LandingPageBuilder {
            if (scheme != scheme.lowercase(Locale.ROOT)) {
                Log.w(
                    TAG,
                    "Please provide the scheme in lowercase and make sure it's the same configured " +
                            "in the intent filter. Android expects the scheme to be lowercase."
                )
            }
            this.scheme = scheme
            return this
        }

        /**
         * Set the scope used to perform the authentication.
         *
         * @param scope to request
         */
        public fun withScope(scope: String): LandingPageBuilder {
            values["scope"] = scope
            return this
        }
    }
}
