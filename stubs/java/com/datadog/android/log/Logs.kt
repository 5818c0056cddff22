// Stand-in for Datadog's Android logs feature (com.datadoghq:dd-sdk-android-logs, an AAR): a logger
// that records each log, in `records` and on standard output, instead of sending it to Datadog.
// setRemoteLogging and log(message[, attributes]) have no like-named member in the SDK.
package com.datadog.android.log

import com.datadog.android.api.SdkCore
import org.json.JSONObject

class LogsConfiguration private constructor() {
    class Builder {
        fun build(): LogsConfiguration = LogsConfiguration()
    }
}

object Logs {
    fun enable(configuration: LogsConfiguration, sdkCore: SdkCore) {
        sdkCore.features.add("logs")
    }
}

class Logger private constructor(
    private val sdkCore: SdkCore,
    private val loggerName: String,
    private val service: String,
) {
    private val attributes = mutableMapOf<String, Any?>()

    fun addAttribute(key: String, value: Any?) {
        synchronized(attributes) { attributes[key] = value }
    }

    fun log(message: String, attributes: Map<String, String?>) {
        val all = synchronized(this.attributes) { this.attributes.toMutableMap() }
        all.putAll(attributes)
        record("$message ${JSONObject(all)}")
    }

    fun log(message: String) = log(message, emptyMap())

    private fun record(what: String) {
        val line = "datadog[${sdkCore.name}] $loggerName ($service): $what"
        synchronized(records) { records.add(line) }
        println(line)
    }

    class Builder(private val sdkCore: SdkCore) {
        private var loggerName = ""
        private var service = ""

        fun setNetworkInfoEnabled(enabled: Boolean) = this
        fun setRemoteLogging(enabled: Boolean) = this
        fun setRemoteLogThreshold(minLogThreshold: Int) = this
        fun setRemoteSampleRate(sampleRate: Float) = this
        fun setBundleWithRumEnabled(enabled: Boolean) = this
        fun setName(name: String) = apply { loggerName = name }
        fun setService(service: String) = apply { this.service = service }

        fun build(): Logger {
            if ("logs" !in sdkCore.features) throw IllegalStateException("Logs are not enabled on ${sdkCore.name}")
            return Logger(sdkCore, loggerName, service)
        }
    }

    companion object {
        /** Every log sent, in order. */
        val records: MutableList<String> = mutableListOf()
    }
}
