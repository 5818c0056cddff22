package campaign

import appconfig.ScreenOrientation
import context.CampaignContext
import layout.Position
import org.json.JSONObject
import types.CampaignSubType
import types.InAppType

/** Times are in seconds. */
data class CampaignMeta(
    val campaignId: String,
    val campaignName: String,
    val expiryTime: Long,
    val lastUpdatedTime: Long,
    val displayControl: DisplayMeta,
    val templateType: String,
    val deliveryControl: DeliveryMeta,
    val triggerMeta: TriggerMeta?,
    val campaignContext: CampaignContext?,
    val inAppType: InAppType?,
    val supportedOrientations: Set<ScreenOrientation>,
    val campaignSubType: CampaignSubType,
    val position: Position?,
    val isTestCampaign: Boolean
)

data class DisplayMeta(val rules: DisplayRules, val delay: Long)

/** The only screen the campaign shows on (null: any) and the contexts it needs (empty: any). */
data class DisplayRules(val screenName: String?, val contexts: Set<String>)

data class DeliveryMeta(val priority: Long, val frequencyCapping: FrequencyCapping)

/** maxCount 0 means no limit; minimumDelay (seconds) is between two shows of this campaign. */
data class FrequencyCapping(val ignoreGlobalDelay: Boolean, val maxCount: Long, val minimumDelay: Long)

/** The campaign's trigger: the event ("primary_condition" / "event_name") that shows it. */
data class TriggerMeta(val trigger: JSONObject) {

    fun eventName(): String? = trigger.optJSONObject("primary_condition")?.optString("event_name")
}
