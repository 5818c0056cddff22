/*
 * Round-trips an org.json JSONObject through kotlinx.serialization by putting JsonObjectSerializer
 * on a Holder property. Checks that TrackingOptOutConfigSerializer describes and writes the
 * screen-name part of TrackingConfig exactly as ScreenNameTrackingConfig's own serializer does.
 */
package app.serialization

import app.config.ScreenNameTrackingConfig
import app.config.TrackingConfig
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SerializersTest {
    @Serializable
    class Holder(@Serializable(JsonObjectSerializer::class) val payload: JSONObject)

    @Test
    fun jsonObjectSerializerReadsWhatItWrites() {
        /**
         * Nested objects must survive the trip: the decoded payload still holds the inner object
         * b.
         */
        val text = Json.encodeToString(Holder.serializer(), Holder(JSONObject("""{"a":1,"b":{"c":"d"}}""")))
        val payload = Json.decodeFromString(Holder.serializer(), text).payload
        assertEquals(1, payload.getInt("a"))
        assertEquals("d", payload.getJSONObject("b").getString("c"))
    }

    @Test
    fun trackingConfigDescribesScreenNameTrackingAsTheObjectItWrites() {
        val serializer = TrackingOptOutConfigSerializer()
        // Element 3 of the descriptor must equal ScreenNameTrackingConfig's descriptor, so
        // anything that reads the descriptor sees the shape that is actually written.
        assertEquals(ScreenNameTrackingConfig.serializer().descriptor, serializer.descriptor.getElementDescriptor(3))
        val config = TrackingConfig(true, false, null, ScreenNameTrackingConfig(true, setOf("com.elbetra")))
        val written = Json.encodeToJsonElement(serializer, config).jsonObject
        // The screen-name config is written as a nested JSON object with both fields by name, not
        // as a string.
        assertEquals("""{"isPackageFilteringEnabled":true,"whitelistedPackages":["com.elbetra"]}""",
            written["screenNameTrackingConfig"].toString())
    }
}
