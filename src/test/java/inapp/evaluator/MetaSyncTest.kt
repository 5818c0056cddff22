/*
 * Checks that in-app campaigns synced from a local server during SDK initialisation are sorted
 * into general and trigger campaigns and then picked for a screen and for a tracked event. The
 * test points the SDK at the server through a system property, initialises it, and drains both the
 * task queue and the main looper so the sync finishes. It then reads the meta store and the
 * controller's sync interval. Next it starts an activity to get a campaign chosen for the screen.
 * Finally it passes an event to the module manager to get a campaign chosen for that event.
 */
package inapp.evaluator

import android.app.Activity
import android.os.Looper
import app.data.DataCenter
import com.moengage.core.MoEngage
import core.Event
import modules.ModuleManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.MoEngageSdk
import sdk.awaitTasks
import standin.MoEngageServer

@RunWith(RobolectricTestRunner::class)
class MetaSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new server per test instance; JUnit makes one instance per test method, and stopServer
     * closes it after each test.
     */
    private val server = MoEngageServer()

    @After
    fun stopServer() = server.stop()

    /**
     * Builds one campaign's JSON as the server returns it. org.json drops a key whose value is
     * null, so campaigns made without a target or trigger carry no such key; only those with a
     * trigger are expected among the trigger campaigns.
     */
    private fun campaign(id: String, target: JSONObject? = null, trigger: String? = null) = JSONObject()
        .put("campaign_id", id).put("campaign_name", id).put("status", "ACTIVE").put("template_type", "POP_UP")
        .put("expiry_time", "2099-01-01T00:00:00Z").put("updated_time", "2025-01-01T00:00:00Z")
        .put("orientations", JSONArray(listOf("PORTRAIT", "LANDSCAPE"))).put("target", target)
        .put("trigger", trigger?.let { JSONObject().put("primary_condition", JSONObject().put("event_name", it)) })
        .put("delivery", JSONObject().put("priority", 1).put("fc_meta", JSONObject().put("ignore_global_delay", false).put("count", 0).put("delay", 0)))

    @Test
    fun metaSyncedAfterInitialisationIsEvaluatedOnScreensAndEvents() {
        // Port 0 lets the system pick a free port; the property must be set before initialize,
        // since the SDK reads its endpoint from it.
        System.setProperty("moengage.baseUrl", server.start(0))
        server.addCampaign("APP_ID_SYNC", campaign("welcome"))
        server.addCampaign("APP_ID_SYNC", campaign("tvOnly", target = JSONObject().put("device_types", JSONArray(listOf("TV")))))
        server.addCampaign("APP_ID_SYNC", campaign("onPurchase", trigger = "purchase"))

        // initialize returns a nullable instance, hence the !!.
        val sdkInstance = MoEngageSdk.initialize(app, MoEngage.Builder(app, "APP_ID_SYNC", DataCenter.DATA_CENTER_6))!!
        awaitTasks(sdkInstance)
        shadowOf(Looper.getMainLooper()).idle() // the SDK's initialisation listeners
        // Second drain for work the main-looper listeners queued; the assertions below need the
        // synced campaigns in the meta store.
        awaitTasks(sdkInstance)

        val metaStore = InAppInstanceProvider.getMetaStore(sdkInstance)
        // The campaign targeted only at TV devices is in neither list, and only the untriggered
        // campaign counts as general.
        assertEquals(listOf("welcome"), metaStore.generalCampaigns.map { it.campaignId })
        assertEquals(listOf("onPurchase"), metaStore.triggerCampaigns.map { it.campaignId })
        // 900,000 ms is a 15-minute interval.
        assertEquals(900_000L, InAppInstanceProvider.getController(app, sdkInstance).getSyncInterval())

        // setup() takes the activity through create, start and resume, which gives the in-app
        // module a screen to evaluate the general campaigns for.
        Robolectric.buildActivity(Activity::class.java).setup()
        awaitTasks(sdkInstance)
        val viewManager = InAppInstanceProvider.getViewManager(sdkInstance)
        assertEquals("welcome", viewManager.selectedCampaign?.campaignId)

        // The event goes through the module manager, as the core passes it on; the trigger
        // campaign whose primary event_name matches it becomes the selected one.
        ModuleManager.onEventTracked(app, sdkInstance, Event("purchase", JSONObject()))
        awaitTasks(sdkInstance)
        assertEquals("onPurchase", viewManager.selectedCampaign?.campaignId)
    }
}
