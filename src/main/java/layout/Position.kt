package layout

/** Where a non-intrusive nudge sits on the screen. */
enum class Position {
    TOP,
    BOTTOM,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
