// Stand-in for Datadog's Android logs feature (an AAR; package datadoglogs in this app): a logger
// that records each log, in `records` and on standard output, instead of sending it to Datadog.
package datadoglogs

import datadogcore.DatadogInstance
import org.json.JSONObject

class LogsConfiguration private constructor() {
    class Builder {
        fun build(): LogsConfiguration = LogsConfiguration()
    }
}

object DatadogSdk {
    fun initialize(configuration: LogsConfiguration, instance: DatadogInstance) {
        instance.features.add("logs")
    }
}

class DatadogLogger private constructor(
    private val instance: DatadogInstance,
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
        val line = "datadog[${instance.name}] $loggerName ($service): $what"
        synchronized(records) { records.add(line) }
        println(line)
    }

    class Builder(private val instance: DatadogInstance) {
        private var loggerName = ""
        private var service = ""

        fun setNetworkInfo(enabled: Boolean) = this
        fun setRemoteLogging(enabled: Boolean) = this
        fun setLogLevel(level: Int) = this
        fun setSamplingRate(rate: Float) = this
        fun setBundleWithRum(enabled: Boolean) = this
        fun setLoggerName(name: String) = apply { loggerName = name }
        fun setService(service: String) = apply { this.service = service }

        fun build(): DatadogLogger {
            if ("logs" !in instance.features) throw IllegalStateException("Logs are not enabled on ${instance.name}")
            return DatadogLogger(instance, loggerName, service)
        }
    }

    companion object {
        /** Every log sent, in order. */
        val records: MutableList<String> = mutableListOf()
    }
}
