package inapp.model.enums

/** How a container lays out its widgets: one under another, or side by side. */
enum class Orientation {
    VERTICAL,
    HORIZONTAL
}
