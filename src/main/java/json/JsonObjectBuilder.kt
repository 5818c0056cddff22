package json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Builds a kotlinx JsonObject one entry at a time. */
internal class JsonObjectBuilder {
    private val content = LinkedHashMap<String, JsonElement>()

    fun put(key: String, value: JsonElement) {
        content[key] = value
    }

    fun build(): JsonObject = JsonObject(content)
}
