/*
 * Runs one trigger campaign end to end. MoEngageSdk.initialize builds the SdkInstance, and a
 * listener on the IN_APP repository collects evaluated campaigns. The campaign handler receives a
 * single campaign that fires on "Order Completed" with total greater than 10. Events and user
 * attributes then arrive through an IntegrationHelper for the SEGMENT partner. awaitTasks drains
 * the SDK's task manager between steps, so each assertion sees finished work.
 */
package app.integration

import android.content.Context
import app.data.DataCenter
import com.moengage.core.MoEngage
import core.Event
import entities.IntegrationPartner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import model.CampaignData
import model.CampaignModule
import model.ExpiryReason
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.MoEngageSdk
import sdk.SdkInstance
import trigger.handler.AlteDorHandlerImpl
import trigger.handler.CampaignEvaluationListener
import trigger.handler.RepositoryProvider

@RunWith(RobolectricTestRunner::class)
class IntegrationHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val appId = "APP_ID_TRIGGER"
    private val segment = IntegrationHelper(app, IntegrationPartner.SEGMENT)

    /**
     * Three times over, it registers a completion callback on the task manager and waits up to 10
     * seconds for it. A wait that runs out fails the test.
     */
    private fun awaitTasks(sdkInstance: SdkInstance) = repeat(3) {
        val done = CountDownLatch(1)
        sdkInstance.taskManager().addCompletion { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun segmentEventsReachTheTriggerHandlerAndUserAttributesAreStored() {
        val sdkInstance = MoEngageSdk.initialize(app, MoEngage.Builder(app, appId, DataCenter.DATA_CENTER_6))!!
        val fired = mutableMapOf<String, Event>()
        RepositoryProvider.getRepository(sdkInstance).setListener(CampaignModule.IN_APP, object : CampaignEvaluationListener {
            // The map is filled under its own lock because the listener can be called from the
            // SDK's task threads.
            override fun onCampaignsEvaluated(campaigns: Map<String, Event>) = synchronized(fired) { fired.putAll(campaigns) }
            override fun onCampaignsExpired(expiryReason: ExpiryReason, campaignIds: Set<String>) {}
        })
        val trigger = JSONObject().put("primary_condition", JSONObject().put("event_name", "Order Completed")
            .put("attributes", JSONObject("""{"filters": [{"name": "total", "operator": "greaterThan", "value": 10}]}""")))
        AlteDorHandlerImpl.getCampaignHandler(app, sdkInstance, CampaignModule.IN_APP)
            .updateCampaignsForEvaluation(listOf(CampaignData("bigOrder", trigger, Long.MAX_VALUE)))
        awaitTasks(sdkInstance)

        // A total of 5 is not greater than 10, so after the tasks drain no campaign has fired.
        segment.trackEvent("Order Completed", JSONObject().put("total", 5), appId)
        awaitTasks(sdkInstance)
        assertEquals(emptyMap<String, Event>(), fired)
        // A total of 25 fires bigOrder. The extra "at" property must reach the fired Event's
        // attributes unchanged.
        segment.trackEvent("Order Completed", JSONObject().put("total", 25).put("at", "2025-01-31T10:00:00Z"), appId)
        awaitTasks(sdkInstance)
        assertEquals(setOf("bigOrder"), fired.keys)
        assertEquals("2025-01-31T10:00:00Z", fired.getValue("bigOrder").attributes.get("at"))

        segment.trackUserAttribute(mapOf<Any, Any?>("USER_ATTRIBUTE_SEGMENT_ID" to "anon-1", "plan" to "gold", "joined" to "2025-01-31T10:00:00Z"), appId)
        awaitTasks(sdkInstance)
        // User attributes are read back as JSON from the "attributes" key of the shared
        // preferences named after the app id. The segment id and both string values are expected
        // exactly as given.
        val attributes = JSONObject(app.getSharedPreferences("moe_user_attributes_$appId", Context.MODE_PRIVATE).getString("attributes", null)!!)
        assertEquals("gold", attributes.getString("plan"))
        assertEquals("2025-01-31T10:00:00Z", attributes.getString("joined"))
        assertEquals("anon-1", attributes.getString("USER_ATTRIBUTE_SEGMENT_ID"))
    }
}
