package inapp.evaluator

import campaign.CampaignData
import java.util.concurrent.ConcurrentHashMap
import sdk.SdkInstance
import types.EvaluationReason
import utils.DateUtils

/**
 * Delivery stats of the campaigns evaluated for display: per campaign id, each outcome that kept
 * it from showing, with its time.
 */
internal class CampaignHandler(private val sdkInstance: SdkInstance) {
    val stats: MutableMap<String, MutableList<Pair<String, String>>> = ConcurrentHashMap()

    /** Opens a stats entry for each campaign about to be evaluated. */
    fun updateStatsForCampaigns(campaigns: List<CampaignData>) {
        campaigns.forEach { stats.putIfAbsent(it.campaignId, mutableListOf()) }
    }

    fun logEvaluationFailure(campaign: CampaignData, reason: EvaluationReason) {
        logCampaignSkipped(campaign, reason.name, DateUtils.currentTimestamp())
    }

    fun logCampaignSkipped(campaign: CampaignData, reason: String, timestamp: String) {
        val entries = stats.getOrPut(campaign.campaignId) { mutableListOf() }
        synchronized(entries) { entries.add(reason to timestamp) }
        sdkInstance.logger.d { "InApp_8.8.1_CampaignHandler logCampaignSkipped() : ${campaign.campaignId} $reason" }
    }
}
