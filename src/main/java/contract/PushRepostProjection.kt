package contract

/** The columns of the PUSH_REPOST_CAMPAIGNS table, in the order they are read. */
internal object PushRepostProjection {

    fun projection(): Array<String> = arrayOf("_id", "campaign_id", "campaign_payload", "expiry_time")
}
