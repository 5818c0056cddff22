package exceptions

/** A widget's media (e.g. its video) could not be loaded. */
class MediaLoadException(message: String) : Exception(message)
