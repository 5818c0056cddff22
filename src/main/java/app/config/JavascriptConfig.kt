/*
 * Wraps one JavaScript switch; it carries no serialization annotation, and createDefault returns
 * it enabled.
 */
package app.config

internal class JavascriptConfig(val isJavascriptEnabled: Boolean) {
    override fun toString(): String {
        return "JavascriptConfig(isJavascriptEnabled=${isJavascriptEnabled})"
    }

    companion object {
        internal fun createDefault(): JavascriptConfig {
            return JavascriptConfig(isJavascriptEnabled = true)
        }
    }
}
