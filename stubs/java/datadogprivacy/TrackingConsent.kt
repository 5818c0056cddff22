// Stand-in for Datadog's Android SDK tracking consent (an AAR; package datadogprivacy in this app).
package datadogprivacy

enum class TrackingConsent {
    GRANTED,
}
