package events

import org.json.JSONObject

/** The attributes of an event to track, by name. */
class EventAttributes {
    internal val attributes = JSONObject()

    fun putValue(name: String, value: Any): EventAttributes = apply { attributes.put(name, value) }

    /** A date attribute, as an ISO-8601 time. */
    fun putString(name: String, value: String): EventAttributes = apply { attributes.put(name, value) }
}
