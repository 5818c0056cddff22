/*
 * Treats null, or text that is only whitespace such as "  ", as empty.
 */
package text

internal object StringUtils {

    fun isEmpty(value: String?): Boolean = value == null || value.trim().isEmpty()
}
