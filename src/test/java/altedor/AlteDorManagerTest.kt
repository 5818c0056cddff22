/*
 * Checks AlteDorManager.migrateDatabase by giving it two SQLite databases with the same push
 * tables, filling only the plain one and reading back the encrypted one. pushDatabase creates
 * PUSH_REPOST_CAMPAIGNS and CAMPAIGNLIST at version 1 with an empty onUpgrade. rows flattens a
 * query into strings so that whole tables compare as lists.
 */
package altedor

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.data.DataCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.SdkConfigProvider
import sdk.SdkInstance
import sdk.initialisation.InitConfig
import storage.DbAdapter

@RunWith(RobolectricTestRunner::class)
class AlteDorManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A database with the push module's tables. */
    private fun pushDatabase(name: String) = object : SQLiteOpenHelper(app, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE PUSH_REPOST_CAMPAIGNS (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, campaign_payload TEXT, expiry_time INTEGER)")
            db.execSQL("CREATE TABLE CAMPAIGNLIST (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, ttl INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Each row becomes its columns joined by "|", with SQL NULL written as "null".
     * generateSequence ends when moveToNext finds no more rows, and use closes the cursor
     * afterwards.
     */
    private fun rows(database: SQLiteOpenHelper, sql: String): List<String> =
        database.readableDatabase.rawQuery(sql, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) (0 until cursor.columnCount).joinToString("|") { cursor.getString(it) ?: "null" } else null }.toList()
        }

    @Test
    fun migrationCopiesThePushTablesIntoTheEncryptedDatabase() {
        val plain = pushDatabase("plain_push")
        val encrypted = pushDatabase("encrypted_push")
        plain.writableDatabase.apply {
            execSQL("INSERT INTO PUSH_REPOST_CAMPAIGNS (campaign_id, campaign_payload, expiry_time) VALUES ('c1', '{\"title\":\"Hi\"}', 1700000000000)")
            // This row has a NULL campaign_id. The expected result holds only the c1 row, so the
            // migration must leave this row out.
            execSQL("INSERT INTO PUSH_REPOST_CAMPAIGNS (campaign_id, campaign_payload, expiry_time) VALUES (NULL, '{}', 1)")
            execSQL("INSERT INTO CAMPAIGNLIST (campaign_id, ttl) VALUES ('c1', 86400), ('c2', 3600)")
        }
        // One SdkInstance is built and passed for both instance arguments of migrateDatabase.
        val sdkInstance = SdkInstance(model.InstanceMeta("APP_MIGRATION", false, false), InitConfig(DataCenter.DATA_CENTER_6), SdkConfigProvider.create())

        AlteDorManager.migrateDatabase(app, sdkInstance, sdkInstance, DbAdapter(plain), DbAdapter(encrypted))

        assertEquals(listOf("c1|{\"title\":\"Hi\"}|1700000000000"),
            rows(encrypted, "SELECT campaign_id, campaign_payload, expiry_time FROM PUSH_REPOST_CAMPAIGNS"))
        // ORDER BY _id keeps the comparison in insertion order, so c1 comes before c2.
        assertEquals(listOf("c1|86400", "c2|3600"), rows(encrypted, "SELECT campaign_id, ttl FROM CAMPAIGNLIST ORDER BY _id"))
    }
}
