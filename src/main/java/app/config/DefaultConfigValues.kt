package app.config

import android.app.Activity

/**
 * Built-in config values. The app ships none of the SDK's own activities, so nothing is opted
 * out or whitelisted by default.
 */
internal object DefaultConfigValues {

    fun whitelistedPackages(): Set<String> = emptySet()

    fun optOutActivities(): Set<Class<out Activity>> = emptySet()

    fun optOutActivityNames(): Set<String> = optOutActivities().map { it.name }.toSet()
}
