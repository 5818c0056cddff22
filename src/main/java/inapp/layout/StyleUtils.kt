package inapp.layout

import inapp.model.CampaignDisplayMeta
import inapp.model.style.ContainerStyle

internal object StyleUtils {
    /** The style of the campaign's primary container. */
    fun getContainerStyle(campaignMeta: CampaignDisplayMeta): ContainerStyle = campaignMeta.containerStyle
}
