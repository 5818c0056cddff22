package entities

/**
 * The SDK state an app may hand over at initialisation.
 */
class InitialSdkState(val isSdkEnabled: Boolean)
