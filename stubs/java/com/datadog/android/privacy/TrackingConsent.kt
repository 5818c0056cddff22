// Stand-in for Datadog's Android SDK tracking consent (com.datadoghq:dd-sdk-android-core, an AAR).
package com.datadog.android.privacy

enum class TrackingConsent {
    GRANTED,
}
