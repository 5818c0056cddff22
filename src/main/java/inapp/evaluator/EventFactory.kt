/*
 * Records a NO_ACTIVITY skip in the instance's campaign handler for every campaign in a batch, all
 * stamped with one timestamp taken once before the loop.
 */
package inapp.evaluator

import campaign.CampaignData
import sdk.SdkInstance
import utils.DateUtils

internal object EventFactory {

    fun logCampaignsWithoutActivity(campaigns: List<CampaignData>, sdkInstance: SdkInstance) {
        val timestamp = DateUtils.currentTimestamp()
        val handler = InAppInstanceProvider.getCampaignHandler(sdkInstance)
        campaigns.forEach { handler.logCampaignSkipped(it, "NO_ACTIVITY", timestamp) }
    }
}
