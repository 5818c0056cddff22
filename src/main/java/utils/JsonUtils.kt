/*
 * Converts string collections to and from JSONArray; reading back keeps the array's order, drops
 * duplicates and gives an empty set for null.
 */
package utils

import org.json.JSONArray

internal object JsonUtils {

    fun toJsonArray(values: Collection<String>): JSONArray = JSONArray(values)

    fun jsonArrayToSet(array: JSONArray?): Set<String> {
        if (array == null) return emptySet()
        return (0 until array.length()).mapTo(LinkedHashSet()) { array.getString(it) }
    }
}
