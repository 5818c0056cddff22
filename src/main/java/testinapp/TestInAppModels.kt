package testinapp

import org.json.JSONObject

/** A test campaign session: the campaign, its attributes, when the session began (ms) and the version. */
data class CampaignTestInfo(val campaignId: String, val campaignAttributes: JSONObject, val sessionStartTime: Long, val testInAppVersion: String)

data class ScreenContext(val screenName: String, val context: Set<String>)

data class TrackedEvent(val name: String, val attributes: JSONObject, val currentState: ScreenContext, val timestamp: String)

data class TestBatch(val campaignId: String, val campaignAttributes: JSONObject, val events: List<TrackedEvent>)

/** A test in-app event to record when a test session is running. */
class TestSyncFailure(val name: String, val testInAppMeta: CampaignTestInfo?)
