// Stand-in for Datadog's Android SDK configuration (an AAR; package datadogconfig in this app).
package datadogconfig

class DatadogConfiguration private constructor(val env: String, val service: String) {
    class Builder(clientToken: String, private val env: String, variant: String, private val service: String) {
        fun build(): DatadogConfiguration = DatadogConfiguration(env, service)
    }
}
