/*
 * Copies stored push campaign data from an unencrypted database into an encrypted one, one table
 * after the other. Each table is read through a cursor from the unencrypted adapter, and each row
 * is converted and inserted through the encrypted adapter. Errors are logged rather than thrown,
 * and each cursor is closed in every case.
 */
package migration

import sdk.SdkInstance
import android.content.Context
import android.database.Cursor
import storage.DbAdapter
import contract.CampaignListProjection
import contract.PushRepostProjection
import query.QueryRequest

/**
 * Copies the push repost campaigns and the campaign list from the unencrypted database
 * into the encrypted one.
 */
internal class DatabaseMigrationHelper(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DbAdapter,
    private val encryptedDbAdapter: DbAdapter
) {
    private val tag = "PushBase_8.4.0_DatabaseMigrationHelper"

    /**
     * Decodes repost rows with the unencrypted instance, so that they can be re-encoded by the
     * converter below.
     */
    private val unencryptedConverter = CampaignConverter(context, unencryptedSdkInstance)

    private val encryptedConverter = CampaignConverter(context, encryptedSdkInstance)

    /**
     * Each step catches its own errors, so a failure in the repost table does not stop the
     * campaign list from being copied.
     */
    fun migrate() {
        migratePushRepostCampaignsTable()
        migrateCampaignListTable()
    }

    private fun migratePushRepostCampaignsTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migratePushRepostCampaignsTable() : will migrate data" }
            cursor = unencryptedDbAdapter.query(
                "PUSH_REPOST_CAMPAIGNS",
                QueryRequest(PushRepostProjection.projection(), null)
            )
            // A null cursor or an empty table makes moveToFirst not return true, so nothing is
            // inserted.
            if (cursor?.moveToFirst() == true) {
                do {
                    val campaign = unencryptedConverter.campaignFromCursor(cursor)
                    // Rows the converter cannot read come back null and are skipped, and the loop
                    // goes on.
                    if (campaign != null) {
                        val contentValues = encryptedConverter.campaignToContentValues(campaign)
                        encryptedDbAdapter.insert("PUSH_REPOST_CAMPAIGNS", contentValues)
                    }
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migratePushRepostCampaignsTable() : migration completed" }
        } catch (t: Throwable) {
            // One failing row ends this table's loop. Rows already inserted stay in the encrypted
            // database.
            encryptedSdkInstance.logger.log(1, t) { "$tag migratePushRepostCampaignsTable() : " }
        } finally {
            cursor?.close()
        }
    }

    private fun migrateCampaignListTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateCampaignListTable() : will migrate data" }
            cursor = unencryptedDbAdapter.query(
                "CAMPAIGNLIST",
                QueryRequest(CampaignListProjection.projection(), null)
            )
            if (cursor?.moveToFirst() == true) {
                do {
                    // Reads columns by position 1 and 2, so the projection order must keep them
                    // there. Column 0 is not copied.
                    val contentValues = encryptedConverter.campaignListContentValues(cursor.getString(1), cursor.getLong(2))
                    encryptedDbAdapter.insert("CAMPAIGNLIST", contentValues)
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.log { "$tag migrateCampaignListTable() : migration completed" }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateCampaignListTable() : " }
        } finally {
            // Runs on success and on error alike, so the cursor is always released.
            cursor?.close()
        }
    }
}
