/*
 * List helpers that return new lists: replace swaps every element matching the predicate for
 * entry, and replaceOrAppend appends entry when nothing matches.
 */
package zendesk.core.android.internal

internal fun <T> List<T>.replace(entry: T, predicate: (T) -> Boolean): List<T> {
    return map { if (predicate(it)) entry else it }
}

internal fun <T> List<T>.replaceOrAppend(entry: T, predicate: (T) -> Boolean): List<T> {
    return if (isEmpty() || !any(predicate)) this + entry else this.replace(entry, predicate)
}
