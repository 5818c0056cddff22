// Stand-in for an instance of Datadog's Android SDK core (com.datadoghq:dd-sdk-android-core, an
// AAR): its name and the features enabled on it.
package com.datadog.android.api

class SdkCore(val name: String) {
    val features: MutableList<String> = mutableListOf()
}
