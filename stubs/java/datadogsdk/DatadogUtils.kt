// Stand-in for Datadog's Android SDK entry point (an AAR; package datadogsdk in this app): keeps
// the initialized instances by name.
package datadogsdk

import android.content.Context
import datadogconfig.DatadogConfiguration
import datadogcore.DatadogInstance
import datadogprivacy.TrackingConsent

object DatadogUtils {
    private const val DEFAULT_INSTANCE = "_dd.sdk_core.default"
    private val instances = mutableMapOf<String, DatadogInstance>()

    /** Every instance initialization, in order. */
    val records: MutableList<String> = mutableListOf()

    @Synchronized
    fun initializeInstance(
        instanceName: String,
        context: Context,
        configuration: DatadogConfiguration,
        trackingConsent: TrackingConsent,
    ): DatadogInstance {
        val instance = DatadogInstance(instanceName)
        instances[instanceName] = instance
        records.add("datadog initialize $instanceName env=${configuration.env} service=${configuration.service}")
        return instance
    }

    fun initializeDefault(
        context: Context,
        configuration: DatadogConfiguration,
        trackingConsent: TrackingConsent,
    ): DatadogInstance = initializeInstance(DEFAULT_INSTANCE, context, configuration, trackingConsent)

    @Synchronized
    fun isValidInstance(instanceName: String?): Boolean = instances.containsKey(instanceName ?: DEFAULT_INSTANCE)

    fun setVerbosity(level: Int) {}

    @Synchronized
    fun getEndpoint(instanceName: String): DatadogInstance =
        instances[instanceName] ?: throw IllegalStateException("No Datadog instance named $instanceName")
}
