/*
 * Adds a Map lookup that falls back to a default value.
 */
package id.zaldarel.authsdk.util

object Extensions {
    fun <K, V> Map<K, V>.getOrDefaultExtension(key: K, defaultValue: V): V {
        // A key that is present but mapped to null also returns defaultValue, because of the elvis
        // operator.
        return this[key] ?: defaultValue
    }
}
