package app.pools

/** A pool of reusable instances: androidx.core's Pools.Pool. */
typealias Pool<T> = androidx.core.util.Pools.Pool<T>
