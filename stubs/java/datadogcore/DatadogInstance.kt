// Stand-in for an instance of Datadog's Android SDK core (an AAR; package datadogcore in this app):
// its name and the features enabled on it.
package datadogcore

class DatadogInstance(val name: String) {
    val features: MutableList<String> = mutableListOf()
}
