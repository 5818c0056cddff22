/*
 * A fluent builder over one JSONObject. Each put returns the same builder, and build returns that
 * object itself, so later puts still change it.
 */
package utils

import org.json.JSONArray
import org.json.JSONObject

internal class JsonBuilder {
    private val json = JSONObject()

    /**
     * A null value removes the key instead of storing JSON null.
     */
    fun putString(key: String, value: String?): JsonBuilder = apply { json.put(key, value) }

    fun putJsonObject(key: String, value: JSONObject): JsonBuilder = apply { json.put(key, value) }

    fun putJsonArray(key: String, value: JSONArray): JsonBuilder = apply { json.put(key, value) }

    fun putLong(key: String, value: Long): JsonBuilder = apply { json.put(key, value) }

    fun build(): JSONObject = json
}
