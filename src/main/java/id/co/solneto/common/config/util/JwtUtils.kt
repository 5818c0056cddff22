/*
 * Splits a dot-separated token into exactly three parts and throws for any other count.
 */
package id.co.solneto.common.config.util

internal object JwtUtils {
    fun split(token: String): Array<String> {
        var parts = token.split(".").toTypedArray()

        if (parts.size == 2 && token.endsWith(".")) {
            // A token ending with '.' has an empty signature part.
            parts = arrayOf(parts[0], parts[1], "")
        }

        // For example "a.b.c" passes, while "a.b" or "a.b.c.d" throws IllegalArgumentException
        // naming the part count.
        require(parts.size == 3) {
            String.format("The token was expected to have 3 parts, but got %s.", parts.size)
        }

        return parts
    }
}
