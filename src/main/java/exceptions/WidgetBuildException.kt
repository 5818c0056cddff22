package exceptions

/** A widget's view could not be built. */
class WidgetBuildException(message: String) : Exception(message)
