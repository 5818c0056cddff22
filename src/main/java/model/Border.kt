package model

/** A widget's border: corner radius and stroke width in dp, colour as "#RRGGBB" or "#AARRGGBB". */
data class Border(val radius: Double?, val width: Double?, val color: String?)
