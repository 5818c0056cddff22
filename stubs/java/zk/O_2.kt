// Stand-in for the Kotlin standard library's map functions (kotlin.collections.MapsKt) under the
// minified name the AlteDor module calls: u is toMap().
package zk

internal object O_2 {

    fun <K, V> u(map: Map<out K, V>): Map<K, V> = map.toMap()
}
