package app.filters

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** Decodes campaign JSON into its models; keys a model does not declare are skipped. */
object JsonCodec {
	private val json = Json { ignoreUnknownKeys = true }

	fun <T> decode(serializer: KSerializer<T>, jsonObject: JsonObject): T =
		json.decodeFromJsonElement(serializer, jsonObject)
}
