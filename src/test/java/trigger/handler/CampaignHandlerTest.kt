/*
 * Drives the AlteDor campaign handler through the real SDK to see which trigger paths fire. start
 * initialises the SDK and registers an in-app evaluation listener on the repository. It then hands
 * over campaigns whose primary event needs price > 100 and may have a secondary event with a
 * 60-second wait. track sends events through the event controller and waits for the queue. The
 * listener collects fired campaigns with their triggering event, and expired campaign ids with the
 * reason. Time-based paths are advanced by idling the main looper.
 */
package trigger.handler

import android.os.Looper
import app.data.DataCenter
import com.moengage.core.MoEngage
import core.Event
import core.FeatureHandler
import events.EventAttributes
import java.time.Duration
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
import org.robolectric.Shadows.shadowOf
import sdk.MoEngageSdk
import sdk.SdkInstance

@RunWith(RobolectricTestRunner::class)
class CampaignHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Keyed by campaign id, with the event that completed the path as the value. The map is
     * written under its own lock because the listener is called from SDK work, not from the test
     * thread.
     */
    private val fired = mutableMapOf<String, Event>()
    private val expired = mutableListOf<Pair<ExpiryReason, String>>()
    private lateinit var sdkInstance: SdkInstance

    /** Initialises the SDK (which initialises the AlteDor module) and hands it the campaigns as the in-app module would. */
    private fun start(vararg campaigns: CampaignData) {
        // One app id for all the tests (the SDK takes five): each initialisation gets its own paths.
        sdkInstance = MoEngageSdk.initialize(app, MoEngage.Builder(app, "APP_ID_TRIGGER", DataCenter.DATA_CENTER_6))!!
        // The listener is set before the handler gets the campaigns.
        RepositoryProvider.getRepository(sdkInstance).setListener(CampaignModule.IN_APP, object : CampaignEvaluationListener {
            override fun onCampaignsEvaluated(campaigns: Map<String, Event>) = synchronized(fired) { fired.putAll(campaigns) }
            override fun onCampaignsExpired(expiryReason: ExpiryReason, campaignIds: Set<String>) =
                synchronized(expired) { campaignIds.forEach { expired.add(expiryReason to it) } }
        })
        AlteDorHandlerImpl.getCampaignHandler(app, sdkInstance, CampaignModule.IN_APP).updateCampaignsForEvaluation(campaigns.toList())
        awaitTasks()
    }

    /**
     * Waits for three rounds of queue completion, so tasks queued by tasks in the round before are
     * also waited for.
     */
    private fun awaitTasks() = repeat(3) {
        val done = CountDownLatch(1)
        sdkInstance.taskManager().addCompletion { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    private fun track(name: String, vararg attributes: Pair<String, Any>) {
        val eventAttributes = EventAttributes()
        attributes.forEach { eventAttributes.putValue(it.first, it.second) }
        FeatureHandler.getEventController(sdkInstance).trackEvent(app, name, eventAttributes)
        awaitTasks()
    }

    /**
     * wait_period is in seconds: the has-not test sees nothing after 59 s and a fire after 61 s.
     * With executed false, the secondary event must not happen within the wait. The default expiry
     * of Long.MAX_VALUE never passes.
     */
    private fun campaign(id: String, primary: String, secondary: String? = null, executed: Boolean = true, expiry: Long = Long.MAX_VALUE) =
        CampaignData(id, JSONObject()
            .put("primary_condition", JSONObject().put("event_name", primary).put("attributes", JSONObject(
                """{"filter_operator": "and", "filters": [{"name": "price", "operator": "greaterThan", "value": 100}]}""")))
            .put("secondary_condition", secondary?.let { JSONObject().put("event_name", it).put("executed", executed) })
            .put("wait_period", 60), expiry)

    @Test
    fun anEventThatCompletesAPathFiresItsCampaign() {
        start(campaign("addThenBuy", "add_to_cart", "purchase"))
        // A purchase before the primary event starts nothing, and price 50 fails the price > 100
        // filter, so nothing fires yet.
        track("purchase")
        track("add_to_cart", "price" to 50)
        assertEquals(emptyMap<String, Event>(), fired)

        track("add_to_cart", "price" to 120)
        track("purchase")
        assertEquals(setOf("addThenBuy"), fired.keys)
        // The event reported is the primary one with its attributes, not the purchase that
        // completed the path.
        assertEquals("add_to_cart", fired.getValue("addThenBuy").name)
        assertEquals(120, fired.getValue("addThenBuy").attributes.get("price"))
    }

    @Test
    fun aHasNotPathFiresWhenItsWaitIsOverWithoutTheEvent() {
        start(campaign("notBought", "add_to_cart", "purchase", executed = false),
            campaign("boughtAnyway", "wishlist", "purchase", executed = false))
        // Wishlist at 200 starts boughtAnyway and the purchase then breaks its has-not path;
        // add_to_cart at 150 starts notBought and is followed by no purchase.
        track("wishlist", "price" to 200)
        track("purchase")
        track("add_to_cart", "price" to 150)

        // 59 s is inside the 60-second wait, so neither path is decided yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        awaitTasks()
        assertEquals(emptyMap<String, Event>(), fired)

        // Now 61 s have passed: notBought fires, while boughtAnyway is reported expired with
        // SECONDARY_PATH_TIME_EXPIRED rather than fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitTasks()
        assertEquals(setOf("notBought"), fired.keys)
        assertEquals(listOf(ExpiryReason.SECONDARY_PATH_TIME_EXPIRED to "boughtAnyway"), expired)
    }

    @Test
    fun anExpiredCampaignsPathIsDeletedAndNotSavedAgain() {
        // An expiry of 1 is already past, yet the campaign's path is still stored when it is
        // handed over.
        start(campaign("over", "add_to_cart", expiry = 1L))
        assertEquals(listOf("over"), RepositoryProvider.getPathRepository(app, sdkInstance).getCampaignIds(CampaignModule.IN_APP))

        // The next matching event finds the campaign expired: it is reported with
        // CAMPAIGN_EXPIRED, its path is deleted, and nothing fires.
        track("add_to_cart", "price" to 120)
        assertEquals(listOf(ExpiryReason.CAMPAIGN_EXPIRED to "over"), expired)
        assertEquals(emptyList<String>(), RepositoryProvider.getPathRepository(app, sdkInstance).getCampaignIds(CampaignModule.IN_APP))
        assertEquals(emptyMap<String, Event>(), fired)
    }
}
