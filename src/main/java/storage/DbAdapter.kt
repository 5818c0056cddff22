/*
 * A thin wrapper over one SQLiteOpenHelper.
 */
package storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import query.QueryRequest

/** Reads and writes the tables of one of the SDK's databases. */
internal class DbAdapter(private val databaseHelper: SQLiteOpenHelper) {

    /**
     * Passes no selection args, grouping or order, so the selection must carry its values inline
     * and rows come in SQLite's order.
     */
    fun query(tableName: String, queryRequest: QueryRequest): Cursor? =
        databaseHelper.readableDatabase.query(tableName, queryRequest.projection, queryRequest.selection, null, null, null, null)

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    fun insert(tableName: String, contentValues: ContentValues): Long =
        databaseHelper.writableDatabase.insert(tableName, null, contentValues)
}
