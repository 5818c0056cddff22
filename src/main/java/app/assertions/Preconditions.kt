package app.assertions

/** State checks that throw IllegalStateException: androidx.core's Preconditions. */
typealias Preconditions = androidx.core.util.Preconditions
