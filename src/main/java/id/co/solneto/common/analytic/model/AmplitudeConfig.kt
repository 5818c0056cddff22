package id.co.solneto.common.analytic.model

/**
 * The Amplitude project key and the instance name to use.
 */
class AmplitudeConfig {
    var apiKey: String = ""
    var instanceName: String = ""
}
