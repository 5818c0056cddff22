/*
 * Builds campaigns through CampaignMapper and runs CampaignEvaluator on them with a real SDK
 * instance and a set-up Activity. The order of the list matters: the first campaign that passes is
 * picked, and each refused one gets its reason recorded under its id in the campaign handler's
 * stats. After that, the opt-out config blocks the activity's screen, and the campaign picked
 * before is refused too.
 */
package inapp.evaluator

import android.app.Activity
import app.config.OptOutConfig
import app.data.DataCenter
import campaign.CampaignState
import com.moengage.core.MoEngage
import data.CampaignMapper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.MoEngageSdk
import utils.DateUtils

@RunWith(RobolectricTestRunner::class)
class CampaignEvaluatorTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * By default the campaign is an active pop-up that expires in 2099, has a max count of 0 and
     * supports portrait. Each test campaign overrides one of these so that it fails one check.
     */
    private fun campaign(id: String, expiry: String = "2099-01-01T00:00:00Z", maxCount: Long = 0, orientation: String = "PORTRAIT") =
        CampaignMapper().let { mapper ->
            mapper.toCampaignData(mapper.toCampaignEntity(JSONObject()
                .put("campaign_id", id).put("campaign_name", id).put("status", "ACTIVE").put("template_type", "POP_UP")
                .put("expiry_time", expiry).put("updated_time", "2025-01-01T00:00:00Z").put("orientations", JSONArray(listOf(orientation)))
                .put("delivery", JSONObject().put("priority", 1).put("fc_meta", JSONObject().put("ignore_global_delay", false).put("count", maxCount).put("delay", 0))),
                "APP_ID_EVAL"))
        }

    @Test
    fun firstEligibleCampaignIsPickedAndTheOthersRefusedForTheirReason() {
        val sdkInstance = MoEngageSdk.initialize(app, MoEngage.Builder(app, "APP_ID_EVAL", DataCenter.DATA_CENTER_6))!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val expired = campaign("expired", expiry = "2020-01-01T00:00:00Z")
        // This campaign is copied with a CampaignState whose first value is 2, and it is refused
        // as MAX_COUNT against its max count of 2.
        val shownEnough = campaign("shownEnough", maxCount = 2).copy(campaignState = CampaignState(2, 0, false))
        val landscapeOnly = campaign("landscapeOnly", orientation = "LANDSCAPE")
        val eligible = campaign("eligible")
        val evaluator = CampaignEvaluator(sdkInstance)
        // The global state is taken from the in-app controller of this same SDK instance.
        val state = InAppInstanceProvider.getController(app, sdkInstance).getGlobalState()

        // later comes after the eligible campaign, so it is refused only because a campaign was
        // already picked, which is recorded as PRT_HIGH_PRT_CMP_AVL.
        val picked = evaluator.getEligibleCampaign(listOf(expired, shownEnough, landscapeOnly, eligible, campaign("later")), state, null, activity)

        assertSame(eligible, picked)
        val stats = InAppInstanceProvider.getCampaignHandler(sdkInstance).stats
        assertEquals("EXPIRY", stats["expired"]!!.last().first)
        assertEquals("MAX_COUNT", stats["shownEnough"]!!.last().first)
        assertEquals("ORIENTATION_NOT_SUPPORTED", stats["landscapeOnly"]!!.last().first)
        assertEquals("PRT_HIGH_PRT_CMP_AVL", stats["later"]!!.last().first)

        // The app's opt-out activities block every campaign on that screen.
        sdkInstance.initConfig.inApp = OptOutConfig(setOf(Activity::class.java), false)
        // The state gets the current device time before this second run. With the screen opted
        // out, nothing is eligible.
        assertEquals(emptyList<Any>(), evaluator.getAllEligibleCampaigns(listOf(eligible), state.copy(currentDeviceTime = DateUtils.currentSeconds()), null, activity))
        assertEquals("BLOCKED_ON_SCREEN", stats["eligible"]!!.last().first)
    }
}
