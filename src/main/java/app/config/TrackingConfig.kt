/*
 * Tracking settings: carrier and device attribute flags, activities opted out of tracking, and
 * screen name tracking settings, encoded by TrackingOptOutConfigSerializer instead of a generated
 * serializer. At construction, init turns the given activity classes into names in
 * optedOutActivityNames, then adds DefaultConfigValues.optOutActivityNames(). createDefault
 * enables both flags with default activities; empty turns both flags off and passes no activities.
 */
package app.config

import android.app.Activity
import app.serialization.TrackingOptOutConfigSerializer
import kotlinx.serialization.Serializable

@Serializable(TrackingOptOutConfigSerializer::class)
class TrackingConfig constructor(
    val isCarrierTrackingEnabled: Boolean,
    val isDeviceAttributeTrackingEnabled: Boolean,
    val optOutActivities: Set<Class<out Activity>>?,
    val screenNameTrackingConfig: ScreenNameTrackingConfig
) {

    /**
     * Used by empty(); it fills screenNameTrackingConfig with
     * ScreenNameTrackingConfig.createDefault().
     */
    internal constructor(
        isCarrierTrackingEnabled: Boolean,
        isDeviceAttributeTrackingEnabled: Boolean,
        optOutActivities: Set<Class<out Activity>>?
    ) : this(
        isCarrierTrackingEnabled = isCarrierTrackingEnabled,
        isDeviceAttributeTrackingEnabled = isDeviceAttributeTrackingEnabled,
        optOutActivities = optOutActivities,
        screenNameTrackingConfig = ScreenNameTrackingConfig.createDefault()
    )

    /**
     * This must stay above init, since initializers and init blocks run in declaration order and
     * the set has to exist before init fills it. Being a set, a name that is both given and in the
     * defaults is stored once.
     */
    val optedOutActivityNames = mutableSetOf<String>()

    init {
        // Given activities first, then the built-in opted-out names
        optOutActivities?.forEach { activity ->
            optedOutActivityNames.add(activity.name)
        }
        optedOutActivityNames.addAll(DefaultConfigValues.optOutActivityNames())
    }

    override fun toString(): String {
        return "(isCarrierTrackingEnabled=$isCarrierTrackingEnabled, " +
            "isDeviceAttributeTrackingEnabled=$isDeviceAttributeTrackingEnabled, " +
            "optedOutActivityNames=$optedOutActivityNames," +
            "screenNameTrackingConfig=$screenNameTrackingConfig)"
    }

    companion object {
        fun createDefault(): TrackingConfig {
            return TrackingConfig(
                isCarrierTrackingEnabled = true,
                isDeviceAttributeTrackingEnabled = true,
                optOutActivities = DefaultConfigValues.optOutActivities(),
                screenNameTrackingConfig = ScreenNameTrackingConfig.createDefault()
            )
        }

        /**
         * Init still adds the default opt-out names, so optedOutActivityNames here holds exactly
         * that default list.
         */
        internal fun empty(): TrackingConfig {
            return TrackingConfig(
                isCarrierTrackingEnabled = false,
                isDeviceAttributeTrackingEnabled = false,
                optOutActivities = null
            )
        }
    }
}
