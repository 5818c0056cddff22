/*
 * Checks that every named class can be loaded: an empty array gives true, and checking stops with
 * false at the first class not found.
 */
package utils

internal class ClassChecker {

    fun areClassesAvailable(classNames: Array<String>): Boolean = classNames.all {
        try {
            Class.forName(it)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
