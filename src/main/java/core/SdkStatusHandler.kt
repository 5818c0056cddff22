package core

internal class SdkStatusHandler {
    private val status = SdkStatus()

    fun getStatus(): SdkStatus = status
}

/** Whether the instance finished initialising, and whether the app left the SDK enabled. */
internal class SdkStatus {
    @Volatile
    var isInitialised: Boolean = false

    @Volatile
    var isEnabled: Boolean = true
}
