/*
 * loadClass resolves a class by name only when isEnabled allows it; isEnabled returns false, so
 * loadClass returns null.
 */
package app.support

internal object ReflectionGuard {
    @JvmStatic
    fun isEnabled(): Boolean = false

    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun loadClass(className: String): Class<*>? {
        if (!isEnabled()) return null
        return Class.forName(className)
    }
}
