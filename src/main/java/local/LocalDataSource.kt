/*
 * Keeps in-app campaigns as rows of the in-app table and reads the active ones back as
 * CampaignData, converting both ways through CampaignMapper. storeCampaigns makes the table match
 * the synced list in one transaction. getActiveCampaigns returns the active rows sorted by
 * priority. Sync data lives in the accessor's preferences, with defaults for values never stored.
 */
package local

import android.content.ContentValues
import android.content.Context
import campaign.CampaignData
import campaign.CampaignState
import data.CampaignMapper
import entity.CampaignEntity
import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkInstance
import storage.DataAccessor
import storage.SdkDatabase.Companion.TABLE_INAPP

/**
 * The in-app store: campaigns in the instance's database, sync times and delays in preferences.
 */
internal class LocalDataSource(private val context: Context, private val dataAccessor: DataAccessor, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_8.8.1_LocalDataSource"
    private val mapper = CampaignMapper()

    /** Keeps exactly the given campaigns: new ones added, known ones updated with their display state kept. */
    fun storeCampaigns(campaigns: JSONArray) {
        val db = dataAccessor.database.writableDatabase
        val ids = mutableListOf<String>()
        // One transaction covers every update, insert and the final delete, so an exception before
        // setTransactionSuccessful rolls all of them back.
        db.beginTransaction()
        try {
            for (i in 0 until campaigns.length()) {
                // A campaign that fails to map or write is logged and skipped, and its id is not
                // added to ids. Any row already stored for it is therefore removed by the delete
                // below.
                try {
                    val entity = mapper.toCampaignEntity(campaigns.getJSONObject(i), sdkInstance.instanceMeta.instanceId)
                    val values = toContentValues(entity)
                    // The update tries first and leaves out the state column, so a known campaign
                    // keeps its stored display state. Only when no row matched is the state added
                    // and the row inserted.
                    if (db.update(TABLE_INAPP, values, "campaign_id = ?", arrayOf(entity.campaignId)) == 0) {
                        values.put("state", mapper.stateToJson(entity.displayState).toString())
                        db.insert(TABLE_INAPP, null, values)
                    }
                    ids.add(entity.campaignId)
                } catch (throwable: Exception) {
                    sdkInstance.logger.d(1, throwable) { "$tag storeCampaigns() : skipping campaign at $i" }
                }
            }
            // Builds one placeholder per kept id. For example, ids [a, b] give "campaign_id NOT IN
            // (?,?)", so every row outside the synced list goes.
            db.delete(TABLE_INAPP, "campaign_id NOT IN (${ids.joinToString(",") { "?" }})", ids.toTypedArray())
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** The active campaigns, highest priority first. */
    fun getActiveCampaigns(): List<CampaignData> {
        val campaigns = mutableListOf<CampaignData>()
        // Rows with equal priority come out most recently updated first.
        dataAccessor.database.readableDatabase.query(
            TABLE_INAPP, null, "status = ?", arrayOf("ACTIVE"), null, null, "priority DESC, last_updated_time DESC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // The id is read before mapping so that a row which fails to convert can be named
                // in the log and skipped.
                val campaignId = cursor.getString(cursor.getColumnIndexOrThrow("campaign_id"))
                try {
                    campaigns.add(mapper.toCampaignData(fromCursor(cursor)))
                } catch (throwable: Exception) {
                    sdkInstance.logger.d(1, throwable) { "$tag getActiveCampaigns() : unreadable campaign $campaignId" }
                }
            }
        }
        return campaigns
    }

    fun getLastSyncTime(): Long = dataAccessor.preferences.getLong("last_sync_time", 0L)

    /**
     * Defaults to 900,000 ms (15 minutes) when no interval was ever stored; the other getters
     * return 0 instead.
     */
    fun getSyncInterval(): Long = dataAccessor.preferences.getLong("sync_interval", DEFAULT_SYNC_INTERVAL)

    fun getGlobalDelay(): Long = dataAccessor.preferences.getLong("global_delay", 0L)

    fun getLastShowTime(): Long = dataAccessor.preferences.getLong("last_show_time", 0L)

    /** Stores the sync interval (ms), the delay between in-apps (s) and when the sync happened (ms). */
    fun storeSyncMeta(syncInterval: Long, globalDelay: Long, lastSyncTime: Long) {
        // All three values go in one edit; apply writes them to disk asynchronously.
        dataAccessor.preferences.edit().putLong("sync_interval", syncInterval).putLong("global_delay", globalDelay)
            .putLong("last_sync_time", lastSyncTime).apply()
    }

    private fun toContentValues(entity: CampaignEntity) = ContentValues().apply {
        put("campaign_id", entity.campaignId)
        put("account_id", entity.accountId)
        put("type", entity.campaignType)
        put("status", entity.status)
        put("template_type", entity.templateType)
        put("priority", entity.priority)
        put("last_updated_time", entity.lastUpdatedTime)
        // The expiry time is stored in the deletion_time column, and fromCursor reads it back from
        // there.
        put("deletion_time", entity.expiryTime)
        put("last_received_time", entity.lastReceivedTime)
        put("campaign_meta", entity.metaPayload)
    }

    private fun fromCursor(cursor: android.database.Cursor): CampaignEntity {
        // Both helpers throw when the column is missing from the cursor.
        fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
        fun number(column: String) = cursor.getLong(cursor.getColumnIndexOrThrow(column))
        return CampaignEntity(
            number("_id"), text("campaign_id"), text("type"), text("status"), text("template_type"),
            text("state")?.let { mapper.parseDisplayState(JSONObject(it)) } ?: CampaignState(0, 0, false),
            number("priority"), number("last_updated_time"), number("deletion_time"), number("last_received_time"),
            text("campaign_meta"), text("account_id")
        )
    }

    private companion object {
        const val DEFAULT_SYNC_INTERVAL = 900_000L
    }
}
