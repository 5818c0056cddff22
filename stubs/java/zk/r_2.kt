// Stand-in for the Kotlin standard library's collection functions (kotlin.collections.CollectionsKt)
// under the minified name the AlteDor module calls: v0 is first(), d1 is toList().
package zk

internal object r_2 {

    fun <T> v0(list: List<T>): T = list.first()

    fun <T> d1(iterable: Iterable<T>): List<T> = iterable.toList()
}
