package migration

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import sdk.SdkInstance

/** A push campaign kept for reposting: its id, its payload (JSON) and when it expires. */
internal data class RepostCampaign(val campaignId: String, val payload: String, val expiryTime: Long)

/**
 * Converts the push tables' rows to and from campaigns for one SDK instance's database (copied as
 * they are: the encrypted database encrypts them itself).
 */
internal class CampaignConverter(context: Context, sdkInstance: SdkInstance) {

    /** The campaign on the cursor's row (read in PushRepostProjection's order), or null when it has no id. */
    fun campaignFromCursor(cursor: Cursor): RepostCampaign? {
        val campaignId = cursor.getString(1) ?: return null
        return RepostCampaign(campaignId, cursor.getString(2), cursor.getLong(3))
    }

    fun campaignToContentValues(campaign: RepostCampaign): ContentValues = ContentValues().apply {
        put("campaign_id", campaign.campaignId)
        put("campaign_payload", campaign.payload)
        put("expiry_time", campaign.expiryTime)
    }

    fun campaignListContentValues(campaignId: String, ttl: Long): ContentValues = ContentValues().apply {
        put("campaign_id", campaignId)
        put("ttl", ttl)
    }
}
