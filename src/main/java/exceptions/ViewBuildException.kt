package exceptions

/** A campaign's view could not be built. */
class ViewBuildException(message: String) : Exception(message)
