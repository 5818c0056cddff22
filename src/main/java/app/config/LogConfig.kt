/*
 * Carries a logging level and a release-build switch, serialized under a fixed serial name. The
 * constructor defaults match createDefault, so LogConfig() and createDefault() get the same field
 * values.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.LogConfig")
internal class LogConfig constructor(val level: Int = 3, val isEnabledForReleaseBuild: Boolean = false) {

    override fun toString(): String {
        return "LogConfig(level=$level, isEnabledForReleaseBuild=$isEnabledForReleaseBuild)"
    }

    companion object {
        internal fun createDefault(): LogConfig {
            return LogConfig(3, false)
        }
    }
}
