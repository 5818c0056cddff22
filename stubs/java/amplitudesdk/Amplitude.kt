// Stand-in for Amplitude's Android SDK (an AAR; package amplitudesdk in this app): records each
// call the app makes, in `records` and on standard output, instead of sending it to Amplitude.
package amplitudesdk

import android.content.Context
import org.json.JSONObject
import java.util.UUID

class AmplitudeOptions(val apiKey: String, val context: Context, val instanceName: String = "\$default_instance")

class Amplitude(private val configuration: AmplitudeOptions) {
    class Identity(val deviceId: String?, val userId: String?)

    @Volatile
    var identity: Identity? = null
        private set

    init {
        // The device id is made once per instance and kept, as the SDK does.
        val preferences = configuration.context.getSharedPreferences("amplitude-${configuration.instanceName}", Context.MODE_PRIVATE)
        val deviceId = preferences.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("device_id", it).apply() }
        identity = Identity(deviceId, null)
    }

    fun setUserId(userId: String?) {
        identity = Identity(identity?.deviceId, userId)
        record("setUserId", userId)
    }

    fun track(eventType: String, eventProperties: Map<String, Any?>? = null) {
        record("track", eventType + (eventProperties?.let { " " + JSONObject(it) } ?: ""))
    }

    fun identify(userProperties: Map<String, Any?>) {
        record("identify", JSONObject(userProperties).toString())
    }

    private fun record(call: String, what: String?) {
        val line = "amplitude[${configuration.instanceName}] $call $what (user ${identity?.userId}, device ${identity?.deviceId})"
        synchronized(records) { records.add(line) }
        println(line)
    }

    companion object {
        /** Every call made to an Amplitude client, in order. */
        val records: MutableList<String> = mutableListOf()
    }
}
