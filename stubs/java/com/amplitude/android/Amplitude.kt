// Stand-in for Amplitude's Android SDK (com.amplitude:analytics-android, an AAR): records each
// call the app makes, in `records` and on standard output, instead of sending it to Amplitude.
package com.amplitude.android

import android.content.Context
import org.json.JSONObject
import java.util.UUID

class Configuration(val apiKey: String, val context: Context, val instanceName: String = "\$default_instance")

class Amplitude(private val configuration: Configuration) {
    @Volatile
    private var deviceId: String? = null

    @Volatile
    private var userId: String? = null

    init {
        // The device id is made once per instance and kept, as the SDK does.
        val preferences = configuration.context.getSharedPreferences("amplitude-${configuration.instanceName}", Context.MODE_PRIVATE)
        deviceId = preferences.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("device_id", it).apply() }
    }

    fun getDeviceId(): String? = deviceId

    fun getUserId(): String? = userId

    fun setUserId(userId: String?) {
        this.userId = userId
        record("setUserId", userId)
    }

    fun track(eventType: String, eventProperties: Map<String, Any?>? = null) {
        record("track", eventType + (eventProperties?.let { " " + JSONObject(it) } ?: ""))
    }

    fun identify(userProperties: Map<String, Any?>) {
        record("identify", JSONObject(userProperties).toString())
    }

    private fun record(call: String, what: String?) {
        val line = "amplitude[${configuration.instanceName}] $call $what (user $userId, device $deviceId)"
        synchronized(records) { records.add(line) }
        println(line)
    }

    companion object {
        /** Every call made to an Amplitude client, in order. */
        val records: MutableList<String> = mutableListOf()
    }
}
