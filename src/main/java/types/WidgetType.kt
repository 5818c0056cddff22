package types

/** The kind of a widget, which picks the builder that makes its view. */
enum class WidgetType {
    IMAGE,
    TEXT,
    FEEDBACK_TEXT,
    BUTTON,
    VIDEO,
    RATING,
    CUSTOM_RATING,
    CLOSE_BUTTON
}
