/*
 * Keeps up to capacity released objects in a fixed array used as a stack, most recently released
 * first. Every method is synchronized on the pool.
 */
package app.support

import app.pools.Pool

internal class ClearableObjectPool<T : Any>(
    capacity: Int,
) : Pool<T> {
    private val items: Array<Any?> = arrayOfNulls(capacity)
    private var size: Int = 0

    @Synchronized
    override fun acquire(): T? =
        if (size == 0) {
            null
        } else {
            // The vacated slot is nulled so the pool keeps no reference to the handed-out object.
            @Suppress("UNCHECKED_CAST")
            (items[--size] as T).also { items[size] = null }
        }

    @Synchronized
    override fun release(instance: T): Boolean {
        if (size == items.size) return false
        items[size++] = instance
        return true
    }

    @Synchronized
    fun clear() {
        items.fill(null, toIndex = size)
        size = 0
    }
}
