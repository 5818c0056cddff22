/*
 * Writes an OptOutConfig as a two-field structure: the opt-out activity names at index 0 and the
 * in-app-in-new-activity flag at index 1. The descriptor getter builds a new descriptor on each
 * access. serialize passes that descriptor to encodeStructure, so the indices it writes must match
 * the order in which the elements are declared. deserialize ignores the decoder and returns
 * OptOutConfig.empty().
 */
package app.serialization

import app.config.OptOutConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.encodeStructure

internal class InAppConfigSerializer :
    KSerializer<OptOutConfig> {
    override val descriptor: SerialDescriptor
        get() =
            buildClassSerialDescriptor("InAppConfig") {
                element(
                    "optOutActivities",
                    ListSerializer(
                        String.serializer(),
                    ).descriptor,
                )
                element(
                    "isShowInAppInNewActivityEnabled",
                    Boolean.serializer().descriptor,
                )
            }

    override fun deserialize(decoder: Decoder): OptOutConfig = OptOutConfig.empty()

    override fun serialize(
        encoder: Encoder,
        value: OptOutConfig,
    ) {
        encoder.encodeStructure(descriptor) {
            // A null optOutActivities is written as an empty list rather than null, so this field
            // is always an array of activity names.
            encodeNullableSerializableElement(
                descriptor,
                0,
                ListSerializer(String.serializer()),
                value.optOutActivities?.map { it.name }.orEmpty(),
            )

            encodeBooleanElement(
                descriptor,
                1,
                value.isShowInAppInNewActivityEnabled,
            )
        }
    }
}
