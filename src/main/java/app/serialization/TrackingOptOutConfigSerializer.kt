/*
 * Writes a TrackingConfig as a four-field structure: carrier and device-attribute tracking flags,
 * the opt-out activity names, and the nested screen-name tracking config. The descriptor getter
 * builds a new descriptor on each access. serialize hands that descriptor to encodeStructure, so
 * indices 0 to 3 must follow the declared element order. deserialize ignores its input and returns
 * TrackingConfig.empty().
 */
package app.serialization

import app.config.ScreenNameTrackingConfig
import app.config.TrackingConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure

internal class TrackingOptOutConfigSerializer :
    KSerializer<TrackingConfig> {
    override val descriptor: SerialDescriptor
        get() =
            buildClassSerialDescriptor("TrackingOptOutConfig") {
                element(
                    "isCarrierTrackingEnabled",
                    Boolean.serializer().descriptor,
                )
                element(
                    "isDeviceAttributeTrackingEnabled",
                    Boolean.serializer().descriptor,
                )
                element(
                    "optOutActivities",
                    ListSerializer(
                        String.serializer(),
                    ).descriptor,
                )
                element(
                    "screenNameTrackingConfig",
                    ScreenNameTrackingConfig.serializer().descriptor,
                )
            }

    override fun deserialize(decoder: Decoder): TrackingConfig =
        TrackingConfig.empty()

    override fun serialize(
        encoder: Encoder,
        value: TrackingConfig,
    ) {
        // Adding or reordering an element in the descriptor means updating the index passed for
        // every later field here.
        encoder.encodeStructure(descriptor) {
            encodeBooleanElement(
                descriptor,
                0,
                value.isCarrierTrackingEnabled,
            )
            encodeBooleanElement(
                descriptor,
                1,
                value.isDeviceAttributeTrackingEnabled,
            )
            // A null activity list is written as an empty array, and each activity is reduced to
            // its name.
            encodeNullableSerializableElement(
                descriptor,
                2,
                ListSerializer(String.serializer()),
                value.optOutActivities?.map { it.name }.orEmpty(),
            )
            // Unlike the activity list, a null screen-name config is passed through, so this field
            // can be encoded as null.
            encodeNullableSerializableElement(
                descriptor,
                3,
                ScreenNameTrackingConfig.serializer(),
                value.screenNameTrackingConfig,
            )
        }
    }
}
