package contract

/** The columns of the CAMPAIGNLIST table (the push campaigns shown), in the order they are read. */
internal object CampaignListProjection {

    fun projection(): Array<String> = arrayOf("_id", "campaign_id", "ttl")
}
