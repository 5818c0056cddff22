/*
 * Encodes values of any type for kotlinx.serialization. GeoPoint values use their own serializer,
 * Android Location objects are reduced to a GeoPoint, and everything else is turned into a
 * JsonElement through toJsonElement. deserialize does not read the decoder and returns a new
 * Any().
 */
package app.serialization

import android.location.Location
import app.geo.GeoPoint
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement

internal class AnyValueSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor
        get() = buildClassSerialDescriptor("JSONObject")

    override fun deserialize(decoder: Decoder): Any = Any()

    override fun serialize(
        encoder: Encoder,
        value: Any,
    ) {
        when (value) {
            is GeoPoint -> {
                encoder.encodeSerializableValue(GeoPoint.serializer(), value)
            }

            is Location -> {
                // Only latitude and longitude are carried over, so the Location's altitude,
                // accuracy and time are not written.
                encoder.encodeSerializableValue(
                    GeoPoint.serializer(),
                    GeoPoint(value.latitude, value.longitude),
                )
            }

            else -> {
                encoder.encodeSerializableValue(
                    JsonElement.serializer(),
                    value.toJsonElement(),
                )
            }
        }
    }
}
