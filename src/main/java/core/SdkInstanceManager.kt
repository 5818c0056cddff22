package core

import sdk.SdkInstance

/**
 * The initialised SDK instances, by app id; at most five workspaces at a time.
 */
internal object SdkInstanceManager {
    private const val MAX_INSTANCE_COUNT = 5
    private val instances = mutableMapOf<String, SdkInstance>()

    /** Adds the instance (replacing one with the same app id) unless the maximum is reached. */
    fun canAddInstance(sdkInstance: SdkInstance): Boolean = synchronized(instances) {
        val appId = sdkInstance.instanceMeta.instanceId
        if (instances.size >= MAX_INSTANCE_COUNT && !instances.containsKey(appId)) return false
        instances[appId] = sdkInstance
        true
    }

    fun getInstanceForAppId(appId: String): SdkInstance? = synchronized(instances) { instances[appId] }
}
