// Stand-in for Datadog's Android SDK configuration (an AAR; package datadogconfig in this app).
package datadogconfig

class DatadogConfiguration private constructor(
    val clientToken: String,
    val env: String,
    val variant: String,
    val service: String,
) {
    class Builder(
        private val clientToken: String,
        private val env: String,
        private val variant: String,
        private val service: String,
    ) {
        fun build(): DatadogConfiguration = DatadogConfiguration(clientToken, env, variant, service)
    }
}
