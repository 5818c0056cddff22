/*
 * Converts style values given as percentages of the screen into pixel sizes and spacings. Every
 * conversion goes through percentOf, so results are truncated toward zero: 33.3% of 1080 is
 * 359.64, giving 359.
 */
package inapp.layout

import core.model.Dimensions
import inapp.model.Spacing
import inapp.model.ViewCreationMeta
import inapp.model.style.ContainerStyle
import style.BaseViewStyle

/** Turns a style's percentages of the screen into pixels. */
internal object DimensionUtils {

    fun getDimensions(screen: Dimensions, style: BaseViewStyle): Dimensions =
        Dimensions(percentOf(style.width, screen.width), percentOf(style.height, screen.height))

    fun getPadding(padding: Spacing, screen: Dimensions): Spacing = toPixels(padding, screen)

    fun getMargin(screen: Dimensions, margin: Spacing): Spacing = toPixels(margin, screen)

    /** A full-screen container's size: the screen below the status bar, less the container's margin. */
    fun getFullscreenDimensions(screen: ViewCreationMeta, style: ContainerStyle): Dimensions {
        // Example: a 1080×2400 screen, a 60 px status bar and a 5% margin give 54 px left and
        // right and 120 px top and bottom, so 972×2100.
        val margin = getMargin(screen.dimensions, style.margin)
        return Dimensions(
            screen.dimensions.width - margin.left - margin.right,
            screen.dimensions.height - screen.statusBarHeight - margin.top - margin.bottom
        )
    }

    /**
     * Horizontal sides scale by the screen's width and vertical sides by its height.
     */
    private fun toPixels(spacing: Spacing, screen: Dimensions): Spacing = Spacing(
        percentOf(spacing.left.toDouble(), screen.width),
        percentOf(spacing.top.toDouble(), screen.height),
        percentOf(spacing.right.toDouble(), screen.width),
        percentOf(spacing.bottom.toDouble(), screen.height)
    )

    private fun percentOf(percent: Double, total: Int): Int = (percent * total / 100).toInt()
}
