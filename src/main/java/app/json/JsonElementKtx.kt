package app.json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The element as a JSON object; throws IllegalArgumentException if it is not one. */
fun JsonElement.asJsonObject(): JsonObject = jsonObject

/** The element as a JSON array; throws IllegalArgumentException if it is not one. */
fun JsonElement.asJsonArray(): JsonArray = jsonArray

/** The element as a JSON primitive; throws IllegalArgumentException if it is not one. */
fun JsonElement.asJsonPrimitive(): JsonPrimitive = jsonPrimitive
