package repository

import com.moengage.inapp.internal.InAppHelper
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import testinapp.CampaignTestInfo
import testinapp.ScreenContext
import testinapp.TrackedEvent
import utils.DateUtils

/**
 * In-memory in-app state: campaigns scheduled for a delayed show, and the running test campaign
 * session with the events recorded for it.
 */
internal class InAppRepository {
    val scheduledCampaigns: MutableMap<String, Any> = ConcurrentHashMap()

    @Volatile
    var testInAppMeta: CampaignTestInfo? = null
    val testEvents: MutableList<TrackedEvent> = mutableListOf()

    /** Records the event for the test session, if one is running. */
    fun trackTestEvent(name: String) {
        if (testInAppMeta == null) return
        val screen = ScreenContext(InAppHelper.getCurrentActivityName() ?: "", emptySet())
        synchronized(testEvents) { testEvents.add(TrackedEvent(name, JSONObject(), screen, DateUtils.currentTimestamp())) }
    }
}
