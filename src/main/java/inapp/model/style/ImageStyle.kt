package inapp.model.style

import inapp.model.ImageBorder
import inapp.model.Spacing
import model.Border
import style.BaseViewStyle

/** An image's style: size (percentages), margin, padding and the border it is drawn with. */
class ImageStyle(
    height: Double,
    width: Double,
    margin: Spacing,
    padding: Spacing,
    border: Border?
) : BaseViewStyle(height, width, margin, padding, border = border) {
    val imageBorder: ImageBorder get() = border
}
