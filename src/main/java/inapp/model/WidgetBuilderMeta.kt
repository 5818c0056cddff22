package inapp.model

import android.content.Context
import core.model.Dimensions
import inapp.listeners.WidgetListener
import inapp.model.style.ContainerStyle
import model.CampaignPayload
import sdk.SdkInstance

/** What the widget builders share for one campaign view: the screen, density, payload and listener. */
class WidgetBuilderMeta(
    val context: Context,
    val sdkInstance: SdkInstance,
    val viewCreationMeta: ViewCreationMeta,
    val payload: CampaignPayload,
    val campaignMeta: CampaignDisplayMeta,
    val densityScale: Float,
    val listener: WidgetListener
) {
    // The image, button and close builders read the screen and density under these names.
    val screen: ViewCreationMeta get() = viewCreationMeta
    val density: Float get() = densityScale
}

/** The screen a campaign is shown on: its size in pixels and the status bar's height. */
class ViewCreationMeta(val deviceDimensions: Dimensions, val statusBarHeight: Int) {
    val dimensions: Dimensions get() = deviceDimensions
}

/** The campaign as its view sees it: id, display (template) type and primary container's style. */
class CampaignDisplayMeta(val campaignId: String, val displayType: String, val containerStyle: ContainerStyle)
