package id.co.solneto.common.analytic.model

/**
 * The Datadog client token, the instance name and the environment to use.
 */
class DatadogConfig {
    var apiKey: String = ""
    var instanceName: String = ""
    var env: String = ""
}
