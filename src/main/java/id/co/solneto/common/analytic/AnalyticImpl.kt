/*
 * Sends user identity and events to Amplitude and to a Datadog logger from one singleton. init
 * must run first: it stores the configs and client id, opens a per-client SharedPreferences file,
 * and creates the Amplitude instance and the Datadog core and logger. Until then the sinks and
 * preferences are null, and the safe calls skip their work. setUserInfo and identify hash the
 * phone number or username with SHA-256, save the result and pass it to both sinks. Events go to
 * Amplitude on a coroutine after a short wait for a device id, while the Datadog log is written at
 * once on the caller's thread.
 */
package id.co.solneto.common.analytic

import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration as AmplitudeConfiguration
import com.datadog.android.api.SdkCore
import com.datadog.android.log.Logger as DatadogLogger
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.Datadog
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.core.configuration.Configuration as DatadogConfiguration
import com.google.gson.Gson
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import id.co.solneto.common.analytic.api.AnalyticApi
import id.co.solneto.common.analytic.model.AmplitudeConfig
import id.co.solneto.common.analytic.model.DatadogConfig
import id.co.solneto.common.analytic.model.EventTrackingProps
import id.co.solneto.common.analytic.model.IdentityTrackingProps
import id.co.solneto.common.analytic.model.ScreenTrackingProps
import id.co.solneto.common.util.CryptoUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AnalyticImpl : AnalyticApi {

    /**
     * The device-id wait allows 5 tries 250 ms apart, so it lasts at most 1.25 s before the
     * callback runs anyway.
     */
    const val MAX_RETRY_COUNT = 5
    const val WAIT_DURATION: Long = 250

    /**
     * Keys into the per-client preferences file: the phone value is stored as a SHA-256 hash and
     * the identity value as Gson JSON.
     */
    const val SP_USER_INFO_PROPERTIES = "user_info_properties"
    const val SP_PHONE_NUMBER_KEY = "user_info_phone"
    /**
     * A property under this key has its value replaced by its SHA-256 hash in trackEvent and
     * identify before any sink receives it.
     */
    const val USERNAME_KEY = "username"

    /**
     * Set by init before initDataDog, because the logger name is built from it; trackEvent also
     * adds it to each event's properties.
     */
    var clientId: String? = null

    internal var amplitudeConfig: AmplitudeConfig? = null

    internal var datadogConfig: DatadogConfig? = null

    internal var sharedPreferences: SharedPreferences? = null
    internal var amplitude: Amplitude? = null
    internal var datadog: SdkCore? = null
    internal var datadogLogger:DatadogLogger? = null

    internal fun initAmplitude(
        mContext: Context,
        apiKey: String,
        instanceName: String){
        // This guard keeps the first Amplitude instance on repeated init calls, even if a later
        // call passes a different key or instance name.
        if(amplitude == null){
            val configuration = AmplitudeConfiguration(apiKey, mContext.applicationContext, instanceName = instanceName)
            amplitude = Amplitude(configuration)
        }
    }

    internal fun initDataDog(
        mContext: Context,
        apiKey: String,
        instanceName: String,
        env: String) {
        if(datadog == null){
            val configuration = DatadogConfiguration.Builder(apiKey,env,"","mobile-sdk")
                .build()
            val consent = TrackingConsent.GRANTED
            datadog = Datadog.initialize(
                instanceName,
                mContext,
                configuration,
                consent
            )
            Datadog.initialize(mContext, configuration, consent)
            // The logger is built only when the named instance is up; otherwise datadogLogger
            // stays null and the logger calls are skipped.
            if(Datadog.isInitialized(instanceName)) {
                Datadog.setVerbosity(Log.DEBUG)
                Logs.enable(
                    LogsConfiguration.Builder().build(),
                    Datadog.getInstance(instanceName)
                )

                // Sends INFO and above with a 100% sample rate; for instance "main" and client
                // "abc" the logger is named "main-abc".
                datadogLogger = DatadogLogger.Builder(Datadog.getInstance(instanceName))
                    .setNetworkInfoEnabled(true)
                    .setRemoteLogging(true)
                    .setRemoteLogThreshold(Log.INFO)
                    .setRemoteSampleRate(100F)
                    .setBundleWithRumEnabled(true)
                    .setName("${instanceName}-${clientId}")
                    .setService("mobile-sdk")
                    .build()
            }
        }
    }

    fun init(context: Context?, amplitudeConfig: AmplitudeConfig, datadogConfig: DatadogConfig, clientId: String) {
        // With a null context init does nothing, and every sink stays null.
        if (context == null) return

        // An Exception from either SDK is printed here and not passed on, and any fields set
        // before the failure keep their values.
        try {
            this.clientId = clientId
            this.amplitudeConfig = amplitudeConfig
            this.datadogConfig = datadogConfig
            // The file name includes clientId, so each client keeps its own stored identity and
            // phone hash.
            this.sharedPreferences = context.getSharedPreferences(
                "${clientId}_acmesdk",
                Context.MODE_PRIVATE
            )

            initAmplitude(context,amplitudeConfig.apiKey,amplitudeConfig.instanceName)
            initDataDog(context,datadogConfig.apiKey,datadogConfig.instanceName,datadogConfig.env)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setUserInfo(phoneNumber: String?) {
        phoneNumber?.let {
            // A null or blank number leaves the stored value and both sinks untouched.
            if (it.isBlank()) {
                return@let
            }
            val hashedPhoneNumber = CryptoUtil.sha256Hash(it)
            this.sharedPreferences?.edit()
                ?.putString(SP_PHONE_NUMBER_KEY, hashedPhoneNumber)
                ?.apply()

            amplitude?.setUserId(hashedPhoneNumber)
            if(Datadog.isInitialized(datadogConfig?.instanceName)){
                datadogLogger?.addAttribute("userId",hashedPhoneNumber)
            }
        }
    }

    override fun trackScreen(screen: ScreenTrackingProps) {
    }

    override fun trackEvent(event: EventTrackingProps) {
        event.properties?.let {
            // An existing map gets clientId added in place, overwriting any value the caller put
            // there; a null map is replaced by one that holds only clientId.
            it[AnalyticsConstants.ParameterName.CLIENT_ID] = this.clientId
        } ?: run {
            event.properties = mutableMapOf(
                Pair(AnalyticsConstants.ParameterName.CLIENT_ID, this.clientId)
            )
        }

        // This changes the caller's map: {username: "alice"} leaves with the hash of "alice" in
        // place of the name.
        event.properties?.get(USERNAME_KEY)?.let { mUsername ->
            val hashedUsername = CryptoUtil.sha256Hash(mUsername)
            event.properties?.set(USERNAME_KEY, hashedUsername)
        }

        // The Amplitude send is deferred, so it can arrive after the Datadog log below and reads
        // the map as it is at that later moment.
        waitUntilDeviceIdGeneratedAsync {
            amplitude?.track(
                eventType = event.eventName,
                eventProperties = event.properties
            )
        }
        if(!Datadog.isInitialized(datadogConfig?.instanceName)) {
            return
        }
        event.properties?.let {
            datadogLogger?.log(message = event.eventName,
                attributes = it)
        }
    }

    /**
     * Name-only variant: the same deferred Amplitude send and immediate Datadog log, but with no
     * clientId and no properties.
     */
    override fun trackEvent(event: String) {
        waitUntilDeviceIdGeneratedAsync {
            amplitude?.track(event)
        }
        if(!Datadog.isInitialized(datadogConfig?.instanceName)) {
            return
        }
        datadogLogger?.log(event)
    }

    override fun identify(identity: IdentityTrackingProps) {
        try {
            // The username is converted with toString before hashing, so any value type under this
            // key is stored as a hash string.
            identity.properties[USERNAME_KEY]?.let { mUsername ->
                val hashedUsername = CryptoUtil.sha256Hash(mUsername.toString())
                identity.properties[USERNAME_KEY] = hashedUsername
            }
            val serializer = Gson()
            // getUserIdentityJson later returns the JSON written here.
            val serializedIdentity = serializer.toJson(identity.properties)

            this.sharedPreferences?.edit()
                ?.putString(SP_USER_INFO_PROPERTIES, serializedIdentity)
                ?.apply()

            amplitude?.identify(identity.properties)

            if(!Datadog.isInitialized(datadogConfig?.instanceName)) {
                return
            }
            // Each identity property becomes a logger attribute, so later Datadog logs carry all
            // of them.
            identity.properties.forEach {
                datadogLogger?.addAttribute(it.key,it.value)
            }
        } catch (e: Exception) {
            // Prevent analytic related issue to crash the service
            Log.w("AcmeCommon", "Failed to identify analytic")
        }
    }

    /**
     * Returns "" if init never ran or identify has not stored anything yet.
     */
    override fun getUserIdentityJson(): String {
        return this.sharedPreferences?.getString(
            SP_USER_INFO_PROPERTIES,
            ""
        ).orEmpty()
    }

    override fun getUserInfo(): String {
        return this.sharedPreferences?.getString(
            SP_PHONE_NUMBER_KEY,
            ""
        ).orEmpty()
    }

    /**
     * Returns "" until Amplitude exists and has produced an id.
     */
    fun getDeviceId(): String {
        return amplitude?.getDeviceId().orEmpty()
    }

    @Throws(InterruptedException::class)
    internal fun waitUntilDeviceIdGenerated() {
        var maxTry = MAX_RETRY_COUNT
        var deviceId: String? = amplitude?.getDeviceId()
        var isDeviceIdGenerated = deviceId != null
        //wait sampai device id *not null
        while (maxTry > 0 && !isDeviceIdGenerated) {
            Thread.sleep(WAIT_DURATION)
            deviceId = amplitude?.getDeviceId()
            isDeviceIdGenerated = deviceId != null
            maxTry--
        }
    }

    /**
     * Polls for a device id on Dispatchers.Default, then runs callback whether or not an id
     * appeared. If the id shows up at the third check, the callback runs after about 500 ms.
     */
    internal fun waitUntilDeviceIdGeneratedAsync(callback: () -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            var maxTry = MAX_RETRY_COUNT
            var deviceId: String? = amplitude?.getDeviceId()
            var isDeviceIdGenerated = deviceId != null
            //wait until device id *not null
            while (maxTry > 0 && !isDeviceIdGenerated) {
                delay(WAIT_DURATION)
                deviceId = amplitude?.getDeviceId()
                isDeviceIdGenerated = deviceId != null
                maxTry--
            }
            // This child launch runs the Amplitude call on the main thread.
            launch(Dispatchers.Main) {
                callback()
            }
        }
    }
}
