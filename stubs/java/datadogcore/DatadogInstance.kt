// Stand-in for an instance of Datadog's Android SDK core (an AAR; package datadogcore in this app):
// its name, configuration and consent, and the features enabled on it.
package datadogcore

import datadogconfig.DatadogConfiguration
import datadogprivacy.TrackingConsent

class DatadogInstance(
    val name: String,
    val configuration: DatadogConfiguration,
    val consent: TrackingConsent,
) {
    val features: MutableList<String> = mutableListOf()
}
