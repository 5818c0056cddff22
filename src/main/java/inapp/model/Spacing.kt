package inapp.model

/**
 * Space on the four sides of a view: in a style, percentages (left and right of the screen's
 * width, top and bottom of its height); once transformed by DimensionUtils, pixels.
 */
data class Spacing(val left: Int, val top: Int, val right: Int, val bottom: Int)
