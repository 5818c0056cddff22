package model

import kotlinx.serialization.json.JsonObject

/** An event as the trigger conditions see it: its name and its attributes. */
data class TriggerEvent(val eventName: String, val attributes: JsonObject)
