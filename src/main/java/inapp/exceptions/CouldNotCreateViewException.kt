package inapp.exceptions

/** A widget's view could not be made from what the payload gives. */
class CouldNotCreateViewException(message: String) : Exception(message)
