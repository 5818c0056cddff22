/*
 * Maps a campaign JSON to an entity with CampaignMapper.toCampaignEntity, then to campaign data
 * with toCampaignData, and checks how fields are parsed and normalised along the way. The shared
 * JSON is a non-intrusive campaign with a padded position, a far expiry and frequency-capping
 * meta. The second test removes the position to reach the check for the mandatory parameter.
 */
package data

import appconfig.ScreenOrientation
import exceptions.InAppException
import layout.Position
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import types.CampaignSubType
import types.InAppType
import utils.DateUtils

@RunWith(RobolectricTestRunner::class)
class CampaignMapperTest {
    private val mapper = CampaignMapper()

    private fun campaignJson() = JSONObject()
        .put("campaign_id", "c1").put("campaign_name", "Welcome").put("status", "ACTIVE")
        .put("template_type", "NON_INTRUSIVE").put("position", " bottom ")
        .put("expiry_time", "2099-01-01T00:00:00Z").put("updated_time", "2025-01-01T00:00:00Z")
        .put("delivery", JSONObject().put("priority", 7).put("fc_meta", JSONObject().put("ignore_global_delay", true).put("count", 3).put("delay", 60)))
        .put("display", JSONObject().put("rules", JSONObject().put("screen_name", "Home").put("contexts", JSONArray(listOf("sale")))))
        .put("orientations", JSONArray(listOf("portrait"))).put("inapp_type", "native").put("campaign_sub_type", "push_opt_in")

    @Test
    fun campaignJsonBecomesAnEntityAndThenCampaignData() {
        // Sixty days is 60 × 86,400 = 5,184,000 seconds, so the 2099 expiry is stored as at most
        // now plus that amount.
        val entity = mapper.toCampaignEntity(campaignJson(), "APP_ID")
        // The far expiry is capped at 60 days from now.
        assertTrue(entity.expiryTime <= DateUtils.currentSeconds() + 5184000L)
        // The JSON has no campaign type, and the entity gets general.
        assertEquals("general", entity.campaignType)
        assertEquals(7L, entity.priority)

        val data = mapper.toCampaignData(entity)
        assertEquals("APP_ID", data.accountId)
        val meta = data.campaignMeta
        assertEquals("c1", meta.campaignId)
        // The position in the JSON is " bottom ", padded and lower case, and it still maps to
        // BOTTOM.
        assertEquals(Position.BOTTOM, meta.position)
        assertEquals(InAppType.NATIVE, meta.inAppType)
        assertEquals(CampaignSubType.PUSH_OPT_IN, meta.campaignSubType)
        // The lower-case orientation, in-app type and sub type each become their enum value.
        assertEquals(setOf(ScreenOrientation.PORTRAIT), meta.supportedOrientations)
        assertEquals("Home", meta.displayControl.rules.screenName)
        assertEquals(setOf("sale"), meta.displayControl.rules.contexts)
        assertEquals(3L, meta.deliveryControl.frequencyCapping.maxCount)
        assertEquals(60L, meta.deliveryControl.frequencyCapping.minimumDelay)
        assertTrue(meta.deliveryControl.frequencyCapping.ignoreGlobalDelay)
        // A campaign that was just mapped has not been shown, so its show count starts at 0.
        assertEquals(0L, data.campaignState.showCount)
    }

    @Test
    fun nonIntrusiveCampaignWithoutPositionIsRefused() {
        val json = campaignJson().apply { remove("position") }
        val error = assertThrows(InAppException::class.java) { mapper.toCampaignEntity(json, "APP_ID") }
        assertEquals("position is a mandatory param for non-intrusive nudges", error.message)
    }
}
