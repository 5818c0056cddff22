/*
 * Stores trigger paths in a SQLite table with one row per campaign id and a separate database file
 * for each SDK instance id. savePath turns a path's state and its node tree into columns and JSON
 * text. getPaths rebuilds them per module, including each node's matched flag and the primary
 * event. A reloaded path therefore resumes from the nodes it had matched. Rows are removed or have
 * their expiry changed per campaign, or are removed per module.
 */
package trigger.handler

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import core.Event
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import model.CampaignModule
import model.CampaignPath
import model.EventNode
import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkInstance

/**
 * An SDK instance's trigger paths stored in its AlteDor database (SQLite), so that they outlive
 * the process; each row holds a path's state and its nodes (JSON, with what they matched).
 */
internal class PathRepository(context: Context, sdkInstance: SdkInstance) {
    /**
     * SQLiteOpenHelper creates or opens the file only when readableDatabase or writableDatabase is
     * first used, and onCreate runs only when the file is new.
     */
    private val database = PathDatabase(context, sdkInstance.instanceMeta.instanceId)

    fun getPaths(module: CampaignModule): List<CampaignPath> =
        database.readableDatabase.query(TABLE, null, "module = ?", arrayOf(module.name), null, null, null).use { cursor ->
            val paths = mutableListOf<CampaignPath>()
            // Each row becomes one path, and a module with no rows gives an empty list; use closes
            // the cursor even when a row fails to parse.
            while (cursor.moveToNext()) paths.add(pathFromCursor(cursor))
            paths
        }

    fun savePath(path: CampaignPath) {
        val values = ContentValues().apply {
            put("campaign_id", path.campaignId)
            put("module", path.module.name)
            put("expiry_time", path.expiryTime)
            put("primary_occurred_time", path.primaryOccurredTime)
            put("ttl", path.ttl)
            put("path_state", path.pathState)
            put("nodes", nodesToJson(path.nodes).toString())
            // The primary event is written as {"name", "attributes"} text, or as SQL null when the
            // path has none; pathFromCursor reads that null back as no event.
            put("primary_event", path.primaryEvent?.let { JSONObject().put("name", it.name).put("attributes", it.attributes).toString() })
        }
        // Because campaign_id is the primary key, CONFLICT_REPLACE makes a save both an insert and
        // an update: saving a campaign that already has a row replaces the whole row.
        database.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateExpiryTime(campaignId: String, expiryTime: Long) {
        val values = ContentValues().apply { put("expiry_time", expiryTime) }
        // Only expiry_time changes, and a campaign id with no row updates nothing.
        database.writableDatabase.update(TABLE, values, "campaign_id = ?", arrayOf(campaignId))
    }

    fun getCampaignIds(module: CampaignModule): List<String> =
        database.readableDatabase.query(TABLE, arrayOf("campaign_id"), "module = ?", arrayOf(module.name), null, null, null).use { cursor ->
            val campaignIds = mutableListOf<String>()
            while (cursor.moveToNext()) campaignIds.add(cursor.getString(0))
            campaignIds
        }

    fun deletePaths(module: CampaignModule) {
        database.writableDatabase.delete(TABLE, "module = ?", arrayOf(module.name))
    }

    fun deletePath(campaignId: String) {
        database.writableDatabase.delete(TABLE, "campaign_id = ?", arrayOf(campaignId))
    }

    private fun pathFromCursor(cursor: Cursor): CampaignPath {
        // getColumnIndexOrThrow turns a missing column into an exception instead of an index of
        // -1.
        fun column(name: String) = cursor.getColumnIndexOrThrow(name)
        val path = CampaignPath(
            module = CampaignModule.valueOf(cursor.getString(column("module"))),
            campaignId = cursor.getString(column("campaign_id")),
            expiryTime = cursor.getLong(column("expiry_time")),
            nodes = nodesFromJson(JSONArray(cursor.getString(column("nodes")))),
            primaryOccurredTime = cursor.getLong(column("primary_occurred_time")),
            ttl = cursor.getLong(column("ttl")),
            pathState = cursor.getInt(column("path_state"))
        )
        // A null column means the path had no primary event when it was saved.
        path.primaryEvent = cursor.getString(column("primary_event"))?.let {
            val event = JSONObject(it)
            Event(event.getString("name"), event.getJSONObject("attributes"))
        }
        return path
    }

    private fun nodesToJson(nodes: List<EventNode>): JSONArray = JSONArray(nodes.map {
        // The kotlinx attributes pass to org.json through their text, and next_nodes recurses. For
        // example, a primary node with one secondary node gives a one-element array whose
        // next_nodes holds one node with an empty next_nodes.
        JSONObject().put("event_name", it.eventName).put("attributes", JSONObject(it.conditionAttributes.toString()))
            .put("executed", it.hasExecuted).put("matched", it.isMatched).put("next_nodes", nodesToJson(it.nextNodes))
    })

    /**
     * This is the inverse of nodesToJson, with the arguments in EventNode's order: name,
     * attributes, executed, next nodes, matched. Every key must be present, or the get calls
     * throw.
     */
    private fun nodesFromJson(nodes: JSONArray): List<EventNode> = (0 until nodes.length()).map {
        val node = nodes.getJSONObject(it)
        EventNode(
            node.getString("event_name"),
            Json.parseToJsonElement(node.getJSONObject("attributes").toString()).jsonObject,
            node.getBoolean("executed"),
            nodesFromJson(node.getJSONArray("next_nodes")),
            node.getBoolean("matched")
        )
    }

    /**
     * The file name ends with the instance id passed in, so each SDK instance has its own database
     * at schema version 1.
     */
    private class PathDatabase(context: Context, appId: String) : SQLiteOpenHelper(context, "MoEngage_AlteDor_$appId", null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            // campaign_id is the primary key, so a campaign has one row across all modules.
            db.execSQL(
                "CREATE TABLE $TABLE (campaign_id TEXT PRIMARY KEY, module TEXT, expiry_time INTEGER, " +
                    "primary_occurred_time INTEGER, ttl INTEGER, path_state INTEGER, nodes TEXT, primary_event TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private companion object {
        const val TABLE = "CAMPAIGN_PATHS"
    }
}
