/*
 * Settings for filtering screen names by package: a flag plus a set of allowed package names,
 * encoded under a fixed serial name. createDefault leaves filtering off and takes the set from
 * DefaultConfigValues.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.ScreenNameTrackingConfig")
class ScreenNameTrackingConfig constructor(
    val isPackageFilteringEnabled: Boolean,
    val whitelistedPackages: Set<String>
) {

    override fun toString(): String {
        // joinToString separates with ", " by default, so the set {"a", "b"} prints as
        // whitelistedPackages=a, b.
        return "(isPackageFilteringEnabled=" +
            "$isPackageFilteringEnabled, whitelistedPackages=" +
            "${whitelistedPackages.joinToString()})"
    }

    companion object {
        fun createDefault(): ScreenNameTrackingConfig {
            return ScreenNameTrackingConfig(
                isPackageFilteringEnabled = false,
                whitelistedPackages = DefaultConfigValues.whitelistedPackages()
            )
        }
    }
}
