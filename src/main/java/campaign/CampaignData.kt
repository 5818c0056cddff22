package campaign

/**
 * An in-app campaign as the evaluator sees it: its meta and its display state on this device.
 */
data class CampaignData(
    val campaignId: String,
    val accountId: String,
    val type: String,
    val campaignMeta: CampaignMeta,
    val campaignState: CampaignState
)

/** How often and when the campaign was last shown (seconds), and whether it was clicked. */
data class CampaignState(val showCount: Long, val lastShowTime: Long, val isClicked: Boolean)
