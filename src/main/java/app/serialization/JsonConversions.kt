/*
 * Converts org.json trees and plain values into kotlinx.serialization JsonElement trees.
 * toJsonObject and toJsonArray walk their containers recursively, send nested objects and arrays
 * back through these same conversions, and map the JSONObject.NULL sentinel to JsonNull.
 * toJsonElement picks a conversion from the runtime type and routes array-like values through a
 * JSONArray wrapper.
 */
package app.serialization

import app.json.JsonSupport
import java.util.Date
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.toJsonObject(): JsonObject {
    val newJsonObject = mutableMapOf<String, JsonElement>()
    keys().forEach { key ->
        when (val value = this[key]) {
            is JSONObject -> {
                newJsonObject[key] = value.toJsonObject()
            }

            is JSONArray -> {
                newJsonObject[key] = value.toJsonArray()
            }

            // This branch compares the value by equality with the sentinel instance, not by type.
            JSONObject.NULL -> {
                newJsonObject[key] = JsonNull
            }

            else -> {
                newJsonObject[key] = value.toJsonElement()
            }
        }
    }

    return JsonObject(newJsonObject)
}

fun JSONArray.toJsonArray(): JsonArray {
    val newJsonArray = mutableListOf<JsonElement>()
    val length = length()
    var i = 0
    while (i < length) {
        when (val value = get(i)) {
            is JSONObject -> {
                newJsonArray.add(value.toJsonObject())
            }

            is JSONArray -> {
                newJsonArray.add(value.toJsonArray())
            }

            JSONObject.NULL -> {
                newJsonArray.add(JsonNull)
            }

            else -> {
                // Unlike toJsonObject, array leaves become string primitives, so the number 3
                // becomes "3" and true becomes "true".
                newJsonArray.add(JsonPrimitive(value.toString()))
            }
        }
        ++i
    }

    return JsonArray(newJsonArray)
}

fun Any.toJsonElement(): JsonElement {
    // The array-like check runs before the type branches, so array-like values never reach them.
    return if (JsonSupport.isArrayLike(this)) {
        JSONArray(this).toJsonArray()
    } else {
        // A Date becomes its epoch milliseconds as a number, and unknown types fall back to their
        // toString text.
        when (this) {
            is Number -> JsonPrimitive(this)
            is String -> JsonPrimitive(this)
            is Boolean -> JsonPrimitive(this)
            is Date -> JsonPrimitive(this.time)
            is JSONArray -> this.toJsonArray()
            is JSONObject -> this.toJsonObject()
            else -> JsonPrimitive(this.toString())
        }
    }
}
