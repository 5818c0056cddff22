/*
 * Bridges org.json JSONObject with kotlinx.serialization. On encode, the object is converted to a
 * JsonElement tree and written. On decode, a JsonElement is read and its JSON text is parsed back
 * into a JSONObject.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import org.json.JSONObject

internal class JsonObjectSerializer : KSerializer<JSONObject> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("JSONObject")

    /**
     * Reads the nested JSON element that serialize writes.
     */
    override fun deserialize(decoder: Decoder): JSONObject =
        JSONObject(decoder.decodeSerializableValue(JsonElement.serializer()).toString())

    override fun serialize(
        encoder: Encoder,
        value: JSONObject,
    ) {
        // The conversion goes through toJsonObject, so scalars inside nested arrays are written as
        // strings.
        val jsonObject = value.toJsonObject()
        encoder.encodeSerializableValue(JsonElement.serializer(), jsonObject)
    }
}
