package attributes

import app.serialization.toJsonObject
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

/** An event's attributes in the JSON form the trigger conditions are evaluated on. */
internal fun JSONObject.getAbbreviatedAttributes(): JsonObject = toJsonObject()
