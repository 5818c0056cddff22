package id.zaldarel.authsdk

import android.content.Context
import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.model.AmplitudeConfig
import id.co.solneto.common.analytic.model.DatadogConfig
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.co.solneto.common.config.api.SdkConfigApi
import id.co.solneto.common.config.impl.SdkConfigImpl
import id.co.solneto.common.crash_report.CrashReportImpl
import id.zaldarel.authsdk.request.network.DefaultClient
import id.zaldarel.authsdk.request.network.NetworkingClient
import id.zaldarel.authsdk.util.AuthUserAgent
import id.zaldarel.authsdk.util.EnvUtils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The `DrabeNex` class provides configuration and utility methods for the auth SDK.
 *
 * It manages app-level settings including client ID, domain endpoints, environment
 * configuration, analytics and crash report initialization, and SDK configuration via [SdkConfigApi].
 *
 * ### Notes:
 * - Initializes telemetry (analytics + crash reporting).
 * - Validates the domain URL.
 * - Throws if domain URL is invalid or missing.
 * - Automatically creates default [AuthUserAgent] and [DefaultClient].
 *
 * @property context Application context.
 * @property clientId Client ID identifying your app.
 * @param sdkConfigUtil Utility for environment config loading (analytics/crash tokens).
 */
open class DrabeNex @JvmOverloads internal constructor(
    val context: Context,
    val clientId: String,
    sdkConfigUtil: SdkConfigApi = SdkConfigImpl(
        context,
        true,
        context.packageName,
        clientId
    )
) {

    /**
     * Alternate constructor using a build-time resource value for client ID.
     *
     * @param context Application context from which the client ID is extracted via resources.
     */
    internal constructor(context: Context) : this(
        context = context,
        clientId = getResourceFromContext(context, "auth_sdk_client_id")
    )

    // Internal SDK Constants
    companion object {
        /** Package prefix passed to crash reporting. */
        const val SDK_PACKAGE_PREFIX = "id.zaldarel.authsdk"

        /** Instance name used for analytics logging. */
        const val ANALYTIC_INSTANCE_NAME = "drabenex"

        /**
         * Retrieves a string resource value from context by resource name.
         *
         * @param context Application context.
         * @param resName The name of the `string` resource (e.g., `"auth_sdk_client_id"`).
         * @return The resolved string value.
         * @throws IllegalArgumentException If the resource is not defined in the app.
         */
        internal fun getResourceFromContext(context: Context, resName: String): String {
            // getIdentifier returns 0 when the app package has no string resource of that name,
            // and require turns that into an IllegalArgumentException naming the resource.
            val stringRes: Int =
                context.resources.getIdentifier(resName, "string", context.packageName)
            require(stringRes != 0) {
                "The 'R.string.%s' value it's not defined in your project's resources file.".format(
                    resName
                )
            }
            return context.getString(stringRes)
        }
    }

    /**
     * @property domain Base endpoint for client authentication domain (OIDC authorize).
     * @property apiUrl Base endpoint for API communication.
     * @property landingUrl Landing page URL.
     * @property analyticToken Token for analytics/event tracking.
     * @property crashReportingToken Crash monitoring integration token.
     * @property mobileClientId Mobile client ID from the SDK config.
     * @property logsToken Datadog log token.
     */
    internal var domain: String
    internal var apiUrl: String
    private var landingUrl: String
    private var analyticToken: String
    private var crashReportingToken: String
    var mobileClientId: String
    private var logsToken: String

    /**
     * @property domainUrl OkHttp-parsed base domain URL.
     * @property landingPageUrl OkHttp-parsed landing page URL.
     * @property configurationDomain Optional override domain.
     * @property configurationUrl Effective domain URL (actual or overridden).
     * @property authUserAgent User agent used for authentication.
     * @property networkingClient HTTP client used for requests.
     */
    private var domainUrl: HttpUrl?
    private var landingPageUrl: HttpUrl?
    private var configurationDomain: String? = null
    private val configurationUrl: HttpUrl
    var authUserAgent: AuthUserAgent?
    var networkingClient: NetworkingClient

    /**
     * Order matters. Every token and URL field is assigned from the SDK config before crash
     * reporting and analytics are initialized with them, and analytics is initialized before the
     * first event is tracked.
     */
    init {
        authUserAgent = AuthUserAgent(context)
        networkingClient = DefaultClient()

        // Load SDK config
        val sdkConfig = sdkConfigUtil.getSdkConfig()
        // The environment enum's name picks the endpoint set. The same name looks up the static
        // config and becomes the Datadog env tag.
        val env = EnvUtils.getEnvironment(sdkConfig.environmentValue.name)
        domain = env.domainUrl
        apiUrl = env.apiUrl
        landingUrl = env.landingPageUrl
        analyticToken = sdkConfig.externalConfig.analyticToken
        crashReportingToken = sdkConfig.externalConfig.crashMonitoringToken
        mobileClientId = sdkConfig.mobileClientId
        val staticSdkConfig = sdkConfigUtil.getStaticSdkConfig(sdkConfig.environmentValue.name)
        // With no static config for this environment, the Datadog key is an empty string.
        logsToken = staticSdkConfig?.logsToken ?: ""

        // Set default user-agent
        this.authUserAgent = AuthUserAgent(context)

        // Init crash monitoring
        CrashReportImpl.init(
            context = context,
            clientId = clientId,
            sentryDsn = crashReportingToken,
            libraryPackageName = SDK_PACKAGE_PREFIX
        )

        // Init analytics
        AnalyticImpl.init(
            context = context,
            amplitudeConfig = AmplitudeConfig().apply {
                // Amplitude and Datadog share the instance name, and each gets its own token.
                apiKey = analyticToken
                instanceName = ANALYTIC_INSTANCE_NAME
            },
            datadogConfig = DatadogConfig().apply {
                apiKey = logsToken
                instanceName = ANALYTIC_INSTANCE_NAME
                this.env = sdkConfig.environmentValue.name
            },
            clientId = clientId
        )

        // Both parse to null, rather than throwing, when the string is not a valid http or https
        // URL.
        domainUrl = ensureValidUrl(domain)
        landingPageUrl = ensureValidUrl(landingUrl)

        // Only the domain is required here. Telemetry is already initialized when this throws, and
        // a landing URL that does not parse does not stop construction.
        requireNotNull(getDomainUrl()) {
            "Invalid domain url: '%s'".format(domain)
        }

        // configurationDomain is still null at this point, so the effective URL is the domain URL.
        // The cast holds because the check above proved that the domain parses.
        this.configurationUrl =
            (ensureValidUrl(this.configurationDomain)
                ?: getDomainUrl()) as HttpUrl

        // Track initialization event
        AnalyticImpl.trackEvent(
            EventTrackingProps(
                eventCategory = "app sdkInitialized",
                parameter = mapOf(
                    "name" to ANALYTIC_INSTANCE_NAME
                )
            )
        )
    }

    /**
     * Parses and validates a string into an `HttpUrl`.
     *
     * @param url Raw domain string.
     * @return Parsed `HttpUrl` or `null` if invalid.
     */
    private fun ensureValidUrl(url: String?): HttpUrl? = url?.toHttpUrlOrNull()

    /**
     * Returns the validated base domain as `HttpUrl`.
     */
    private fun getDomainUrl(): HttpUrl? = this.ensureValidUrl(domain)

    /**
     * Returns the API base URL.
     */
    fun getApiDomainUrl(): String = this.apiUrl

    /**
     * Returns the validated landing page domain as `HttpUrl`.
     */
    private fun getLandingPageUrl(): HttpUrl? = this.ensureValidUrl(landingUrl)

    /**
     * Returns the full authorization endpoint:
     * `/v2/oidc/authorize`
     */
    fun getAuthorizeUrl(): String =
        getDomainUrl()!!.newBuilder().addPathSegment("v2")
            .addPathSegment("oidc")
            .addPathSegment("authorize")
            .build().toString()

    /**
     * Returns the full landing page URL.
     */
    fun getLandingPageDrabeNexUrl(): String =
        getLandingPageUrl()!!.newBuilder().build().toString()

    /**
     * Returns the full logout endpoint:
     * `/v2/oidc/logout`
     */
    fun getLogoutUrl(): String {
        // addPathSegment appends after the domain's own path, so a domain with path /base gives
        // /base/v2/oidc/logout. The !! relies on domain still parsing, as checked at construction.
        return getDomainUrl()!!.newBuilder().addPathSegment("v2")
            .addPathSegment("oidc")
            .addPathSegment("logout")
            .build().toString()
    }
}
