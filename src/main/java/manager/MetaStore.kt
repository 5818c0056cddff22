package manager

import campaign.CampaignData
import sdk.SdkInstance

/**
 * The synced campaigns in memory: general ones (shown on a screen) and smart ones (shown on an event).
 */
internal class MetaStore(private val sdkInstance: SdkInstance) {
    @Volatile
    var generalCampaigns: List<CampaignData> = emptyList()
        private set

    @Volatile
    var triggerCampaigns: List<CampaignData> = emptyList()
        private set

    fun update(campaigns: List<CampaignData>) {
        generalCampaigns = campaigns.filter { it.type == "general" }
        triggerCampaigns = campaigns.filter { it.type == "smart" }
    }
}
