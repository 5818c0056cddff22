// Stand-in for Datadog's Android SDK entry point (com.datadoghq:dd-sdk-android-core, an AAR): keeps
// the initialized instances by name.
package com.datadog.android

import android.content.Context
import com.datadog.android.api.SdkCore
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.privacy.TrackingConsent

object Datadog {
    private const val DEFAULT_INSTANCE = "_dd.sdk_core.default"
    private val instances = mutableMapOf<String, SdkCore>()

    /** Every instance initialization, in order. */
    val records: MutableList<String> = mutableListOf()

    @Synchronized
    fun initialize(
        instanceName: String,
        context: Context,
        configuration: Configuration,
        trackingConsent: TrackingConsent,
    ): SdkCore {
        val instance = SdkCore(instanceName)
        instances[instanceName] = instance
        records.add("datadog initialize $instanceName env=${configuration.env} service=${configuration.service}")
        return instance
    }

    fun initialize(
        context: Context,
        configuration: Configuration,
        trackingConsent: TrackingConsent,
    ): SdkCore = initialize(DEFAULT_INSTANCE, context, configuration, trackingConsent)

    @Synchronized
    fun isInitialized(instanceName: String?): Boolean = instances.containsKey(instanceName ?: DEFAULT_INSTANCE)

    /**
     * Does nothing; the SDK uses the level as its own logcat threshold.
     */
    fun setVerbosity(level: Int) {}

    /**
     * Throws on an unknown name; the SDK logs and returns a no-op core.
     */
    @Synchronized
    fun getInstance(instanceName: String): SdkCore =
        instances[instanceName] ?: throw IllegalStateException("No Datadog instance named $instanceName")
}
