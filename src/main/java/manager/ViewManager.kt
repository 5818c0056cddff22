/*
 * Holds the campaign last picked for display and logs its id; the field is volatile, so other
 * threads read the latest pick.
 */
package manager

import campaign.CampaignData
import sdk.SdkInstance

/**
 * Receives the campaign picked for display.
 */
internal class ViewManager(private val sdkInstance: SdkInstance) {
    @Volatile
    var selectedCampaign: CampaignData? = null
        private set

    fun selectCampaign(campaign: CampaignData) {
        selectedCampaign = campaign
        sdkInstance.logger.d(3) { "InApp_8.8.1_ViewManager selectCampaign() : ${campaign.campaignId} picked for display" }
    }
}
