/*
 * Bridges an inbox for React Native: each call parses a JSON payload and works on a local SQLite
 * table of messages keyed by app id. It answers through a Promise or only logs. fetchAllMessages
 * first pulls the server's list into the table, then reads back live messages. Clicks and deletes
 * only set flags on stored rows, never removing them. Every query filters by the payload's app id,
 * so apps share one table without seeing each other's rows.
 */
package inboxbridge

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.facebook.react.bridge.Promise
import core.WorkspaceConfigFactory
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Native side of the MoEngage inbox for React Native. Each payload is a JSON string naming the
 * app id (`accountMeta.appId`) and, for clicks and deletes, the message (`data.message`). The
 * inbox of each app id is kept in a SQLite database; answers are JSON strings of the same shape.
 */
class InboxBridgeHandler(context: Context) {

    /**
     * The helper opens the database lazily, creating it on first use, when readableDatabase or
     * writableDatabase is first read.
     */
    private val store = InboxStore(context)

    fun getModuleName(): String = "MoEReactInbox"

    /**
     * Takes the app's new messages from MoEngage's server into the store (when the server can't be
     * reached the stored ones still answer), then answers with the messages neither deleted nor
     * expired, newest first.
     */
    fun fetchAllMessages(payload: String, promise: Promise) {
        // Any failure, such as a payload without an app id or a database error, rejects the
        // promise with INBOX_ERROR; a failed sync does not, since syncMessages catches its own
        // errors.
        try {
            val appId = appIdOf(payload)
            // The network request runs on the calling thread and finishes before the query, so the
            // answer includes what it stored.
            syncMessages(appId)
            val messages = JSONArray()
            // Expiry is compared with the current epoch milliseconds; the bound text is converted
            // to a number against the INTEGER column, so the comparison is numeric.
            store.readableDatabase.query(
                TABLE, null, "$APP_ID = ? AND $DELETED = 0 AND $EXPIRY > ?",
                arrayOf(appId, System.currentTimeMillis().toString()), null, null, "$RECEIVED DESC"
            ).use { cursor ->
                while (cursor.moveToNext()) messages.put(messageJson(cursor))
            }
            promise.resolve(answer(appId, JSONObject().put("messages", messages)))
        } catch (e: Exception) {
            Log.e(TAG, "fetchAllMessages() : ", e)
            promise.reject(ERROR_CODE, e)
        }
    }

    /**
     * Errors are only logged: clicks and deletes answer nothing to JavaScript, and an id that
     * matches no row changes nothing.
     */
    fun trackMessageClicked(payload: String) {
        try {
            update(payload, CLICKED)
        } catch (e: Exception) {
            Log.e(TAG, "trackMessageClicked() : ", e)
        }
    }

    fun deleteMessage(payload: String) {
        try {
            update(payload, DELETED)
        } catch (e: Exception) {
            Log.e(TAG, "deleteMessage() : ", e)
        }
    }

    /** Answers with the number of stored messages not clicked, deleted or expired. */
    fun getUnClickedCount(payload: String, promise: Promise) {
        try {
            val appId = appIdOf(payload)
            val count = DatabaseUtils.queryNumEntries(
                store.readableDatabase, TABLE,
                "$APP_ID = ? AND $CLICKED = 0 AND $DELETED = 0 AND $EXPIRY > ?",
                arrayOf(appId, System.currentTimeMillis().toString())
            )
            promise.resolve(answer(appId, JSONObject().put("unClickedCount", count)))
        } catch (e: Exception) {
            Log.e(TAG, "getUnClickedCount() : ", e)
            promise.reject(ERROR_CODE, e)
        }
    }

    /**
     * Throws JSONException when the payload is not JSON or lacks accountMeta.appId; callers turn
     * that into a rejection or a log line.
     */
    private fun appIdOf(payload: String): String =
        JSONObject(payload).getJSONObject("accountMeta").getString("appId")

    /** Sets the flag column to 1 on the payload's message (by its id) of the payload's app. */
    private fun update(payload: String, flag: String) {
        // Matching on both id and app id keeps one app's payload from flagging another app's row;
        // flags are only ever set to 1 here.
        val json = JSONObject(payload)
        val appId = json.getJSONObject("accountMeta").getString("appId")
        val id = json.getJSONObject("data").getJSONObject("message").getLong("id")
        store.writableDatabase.update(
            TABLE, ContentValues().apply { put(flag, 1) }, "$ID = ? AND $APP_ID = ?",
            arrayOf(id.toString(), appId)
        )
    }

    /** Stores the server's messages for the app; ones already stored keep their state. */
    private fun syncMessages(appId: String) {
        val baseUrl = System.getProperty(WorkspaceConfigFactory.BASE_URL_PROPERTY)
        // Without this system property no request is made, and the stored messages still answer.
        if (baseUrl == null) {
            Log.w(TAG, "syncMessages() : no MoEngage server set (${WorkspaceConfigFactory.BASE_URL_PROPERTY})")
            return
        }
        try {
            val connection = URL("$baseUrl/v1/inbox/messages").openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.setRequestProperty("MOE-APPKEY", appId)
            val body = try {
                // This return, like a thrown error, leaves syncMessages entirely; the finally
                // block still disconnects.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "syncMessages() : server answered ${connection.responseCode}")
                    return
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            // The body must hold a top-level messages array, and each message needs campaign_id,
            // sent_time and expiry. A missing key throws and ends the loop, leaving rows inserted
            // before it in place.
            val messages = JSONObject(body).getJSONArray("messages")
            val db = store.writableDatabase
            for (i in 0 until messages.length()) {
                val message = messages.getJSONObject(i)
                val values = ContentValues().apply {
                    put(APP_ID, appId)
                    put(CAMPAIGN_ID, message.getString("campaign_id"))
                    put(MESSAGE, message.toString())
                    put(RECEIVED, message.getLong("sent_time"))
                    put(EXPIRY, message.getLong("expiry"))
                }
                // UNIQUE (app_id, campaign_id) with CONFLICT_IGNORE means a stored message keeps
                // its id, flags and stored JSON; a deleted campaign stays deleted when the server
                // sends it again.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE)
            }
        } catch (e: Exception) {
            Log.e(TAG, "syncMessages() : ", e)
        }
    }

    /**
     * Rows come from a query of all columns, so each lookup finds its column. A missing title,
     * message, summary or tag becomes an empty string, and a missing payload an empty object.
     */
    private fun messageJson(cursor: Cursor): JSONObject {
        val message = JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE)))
        return JSONObject()
            .put("id", cursor.getLong(cursor.getColumnIndexOrThrow(ID)))
            .put("campaignId", cursor.getString(cursor.getColumnIndexOrThrow(CAMPAIGN_ID)))
            .put(
                "text", JSONObject()
                    .put("title", message.optString("title"))
                    .put("message", message.optString("message"))
                    .put("summary", message.optString("summary"))
            )
            .put("tag", message.optString("tag"))
            .put("isClicked", cursor.getInt(cursor.getColumnIndexOrThrow(CLICKED)) == 1)
            .put("receivedTime", cursor.getLong(cursor.getColumnIndexOrThrow(RECEIVED)))
            .put("expiry", cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRY)))
            .put("payload", message.optJSONObject("payload") ?: JSONObject())
    }

    /**
     * Adds platform to the given data object itself and wraps it beside the app id, in the
     * payload's shape.
     */
    private fun answer(appId: String, data: JSONObject): String = JSONObject()
        .put("accountMeta", JSONObject().put("appId", appId))
        .put("data", data.put("platform", "android"))
        .toString()

    private class InboxStore(context: Context) :
        SQLiteOpenHelper(context, "moe_inbox.db", null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            // The unique pair is what syncMessages relies on to skip repeats; clicked and deleted
            // start at 0.
            db.execSQL(
                "CREATE TABLE $TABLE ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $APP_ID TEXT NOT NULL, " +
                    "$CAMPAIGN_ID TEXT NOT NULL, $MESSAGE TEXT NOT NULL, $RECEIVED INTEGER NOT NULL, " +
                    "$EXPIRY INTEGER NOT NULL, $CLICKED INTEGER NOT NULL DEFAULT 0, " +
                    "$DELETED INTEGER NOT NULL DEFAULT 0, UNIQUE ($APP_ID, $CAMPAIGN_ID))"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private companion object {
        const val TAG = "MoEReactInbox_InboxBridgeHandler"
        const val ERROR_CODE = "INBOX_ERROR"

        const val TABLE = "INBOX_MESSAGES"
        const val ID = "_id"
        const val APP_ID = "app_id"
        const val CAMPAIGN_ID = "campaign_id"
        const val MESSAGE = "msg"
        const val RECEIVED = "received_time"
        const val EXPIRY = "expiry"
        const val CLICKED = "is_clicked"
        const val DELETED = "is_deleted"
    }
}
