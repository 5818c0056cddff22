package entities

/**
 * The SDK state an app may hand over at initialisation.
 */
class EventInfo(val isSdkEnabled: Boolean)
