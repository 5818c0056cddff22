/*
 * Records opted-out activities and a switch for showing in-app content in a new activity,
 * serialized through a custom serializer. On construction the given classes become name strings
 * merged with built-in defaults, so even empty() yields the default names.
 */
package app.config

import app.serialization.InAppConfigSerializer
import kotlinx.serialization.Serializable

@Serializable(with = InAppConfigSerializer::class)
internal class OptOutConfig constructor(optOutActivities: Set<Class<*>>?, isShowInAppInNewActivityEnabled: Boolean) {
    val optOutActivities: Set<Class<*>>? = optOutActivities
    // Names of the opted-out activities followed by the built-in defaults
    internal val activities: MutableSet<String> = LinkedHashSet()
    val isShowInAppInNewActivityEnabled = isShowInAppInNewActivityEnabled

    /**
     * Runs after the initializers above it, so activities already exists; a null set adds nothing
     * but defaults.
     */
    init {
        val optOutActivities = this.optOutActivities
        if (optOutActivities != null) {
            for (activity in optOutActivities) {
                activities.add(element = activity.name)
            }
        }
        // Added after the caller's names, so they come last in order; names already present are
        // not repeated.
        activities.addAll(elements = DefaultConfigValues.optOutActivityNames())
    }

    override fun toString(): String {
        return "(optOutActivities=$optOutActivities, activityNames=${activities})"
    }

    companion object {
        internal fun createDefault(): OptOutConfig {
            return OptOutConfig(optOutActivities = DefaultConfigValues.optOutActivities(), isShowInAppInNewActivityEnabled = false)
        }

        internal fun empty(): OptOutConfig {
            return OptOutConfig(optOutActivities = null, isShowInAppInNewActivityEnabled = false)
        }
    }
}
