package core.model

/** A width and a height in pixels. */
data class Dimensions(var width: Int, var height: Int)
