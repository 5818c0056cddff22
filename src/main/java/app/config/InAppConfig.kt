/*
 * Holds the in-app display settings as one serializable value. Its serial name is the SDK's config
 * class name rather than this class's, so encoded data carries that name.
 */
package app.config

import appconfig.InAppType
import appconfig.ScreenOrientation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The app's in-app display settings as MainApplication hands them to the SDK builder.
 */
@Serializable
@SerialName("com.moengage.core.config.InAppConfig")
internal class InAppConfig(
    val entryType: InAppType,
    val exitType: InAppType,
    val orientation: ScreenOrientation,
    val isEnabled: Boolean,
    val isAnimated: Boolean,
    val isCancellable: Boolean
) {

    /**
     * Prints every field by name, in the way a data class would.
     */
    override fun toString(): String {
        return "InAppConfig(entryType=$entryType, exitType=$exitType, orientation=$orientation, " +
            "isEnabled=$isEnabled, isAnimated=$isAnimated, isCancellable=$isCancellable)"
    }
}
