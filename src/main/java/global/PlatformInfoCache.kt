package global

/**
 * The platform the app runs on, and the listeners waiting for an app id's SDK to initialise.
 */
internal object PlatformInfoCache {
    @Volatile
    private var platformInfo: PlatformInfo? = null
    private val listeners = mutableMapOf<String, MutableList<() -> Unit>>()

    fun setPlatformInfo(info: PlatformInfo) {
        platformInfo = info
    }

    fun getPlatformInfo(): PlatformInfo? = platformInfo

    fun addInitialisationListener(appId: String, listener: () -> Unit) = synchronized(listeners) {
        listeners.getOrPut(appId) { mutableListOf() }.add(listener)
    }

    fun notifyListeners(appId: String) {
        synchronized(listeners) { listeners[appId]?.toList().orEmpty() }.forEach { it() }
    }
}

data class PlatformInfo(val platform: String, val osVersion: Int, val deviceType: String)
