package inapp.model.style

import inapp.model.Spacing
import inapp.model.enums.ContainerType
import style.BaseViewStyle

/** The style of a campaign's primary container; containerType null for a plain one. */
class ContainerStyle(
    height: Double,
    width: Double,
    margin: Spacing,
    val containerType: ContainerType?
) : BaseViewStyle(height, width, margin)
