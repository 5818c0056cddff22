package global

internal object SdkInfoProvider {
    @Volatile
    var sdkInfo: SdkInfo? = null
        private set

    fun setSdkInfo(info: SdkInfo) {
        sdkInfo = info
    }
}

/** The SDK's version and whether the host app is a debug build. */
data class SdkInfo(val sdkVersion: String, val isDebugBuild: Boolean)
