// Stand-in for Datadog's Android SDK configuration (com.datadoghq:dd-sdk-android-core, an AAR).
package com.datadog.android.core.configuration

class Configuration private constructor(val env: String, val service: String) {
    class Builder(clientToken: String, private val env: String, variant: String, private val service: String) {
        fun build(): Configuration = Configuration(env, service)
    }
}
