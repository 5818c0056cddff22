package entity

import campaign.CampaignState

/**
 * A campaign row of the in-app store; times in seconds, metaPayload the campaign's JSON.
 */
class CampaignEntity(
    val id: Long,
    val campaignId: String,
    val campaignType: String,
    val status: String,
    val templateType: String,
    val displayState: CampaignState,
    val priority: Long,
    val lastUpdatedTime: Long,
    val expiryTime: Long,
    val lastReceivedTime: Long,
    val metaPayload: String,
    val accountId: String
)
