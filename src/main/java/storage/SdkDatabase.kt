/*
 * onCreate runs once, when the file is first created, and makes the single campaign table at
 * schema version 1.
 */
package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An SDK instance's SQLite database (named after the app id) with the in-app campaign table.
 */
internal class SdkDatabase(context: Context, appId: String) : SQLiteOpenHelper(context, "MoEngage_$appId", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Because campaign_id is UNIQUE, inserting a second row with the same id fails instead of
        // adding a duplicate.
        db.execSQL(
            "CREATE TABLE $TABLE_INAPP (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT UNIQUE, account_id TEXT, " +
                "type TEXT, status TEXT, template_type TEXT, state TEXT, priority INTEGER, last_updated_time INTEGER, " +
                "deletion_time INTEGER, last_received_time INTEGER, campaign_meta TEXT)"
        )
    }

    /**
     * Does nothing, so a higher version number would leave the existing table as it is.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /**
         * Readers and writers pass this name to DbAdapter to reach the table.
         */
        const val TABLE_INAPP = "INAPP_V3"
    }
}
