/*
 * Hands out one service object per SDK instance, keyed by the instance's id, creating it on the
 * first request and returning the same object after that. Each map is locked on its own, so two
 * threads asking at once get one shared object. Event controllers and core controllers are built
 * fresh on every call.
 */
package core

import android.content.Context
import sdk.SdkInstance
import storage.SdkStorage

/**
 * Per-instance SDK services, created on first use and kept by instance id.
 */
internal object FeatureHandler {
    /**
     * Nothing in this object removes an entry, so each service stays for the life of the process.
     */
    private val statusHandlers = mutableMapOf<String, SdkStatusHandler>()
    private val remoteConfigHandlers = mutableMapOf<String, RemoteConfigHandler>()
    private val storages = mutableMapOf<String, SdkStorage>()
    private val caches = mutableMapOf<String, InstanceCache>()

    fun getSdkStatusHandler(sdkInstance: SdkInstance): SdkStatusHandler = synchronized(statusHandlers) {
        statusHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) { SdkStatusHandler() }
    }

    fun getRemoteConfigHandler(sdkInstance: SdkInstance): RemoteConfigHandler = synchronized(remoteConfigHandlers) {
        remoteConfigHandlers.getOrPut(sdkInstance.instanceMeta.instanceId) { RemoteConfigHandler(sdkInstance) }
    }

    /**
     * Keeps the application context rather than the caller's context. Later calls ignore their
     * context and get the storage made by the first call.
     */
    fun storage(context: Context, sdkInstance: SdkInstance): SdkStorage = synchronized(storages) {
        storages.getOrPut(sdkInstance.instanceMeta.instanceId) { SdkStorage(context.applicationContext, sdkInstance) }
    }

    /**
     * Same object as storage(); the name alone differs.
     */
    fun getLocalStorage(context: Context, sdkInstance: SdkInstance): SdkStorage = storage(context, sdkInstance)

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): SdkStorage = storage(context, sdkInstance)

    /**
     * Not cached: each call gets a new controller over the same instance.
     */
    fun getEventController(sdkInstance: SdkInstance): EventController = EventController(sdkInstance)

    fun getCacheForInstance(sdkInstance: SdkInstance): InstanceCache = synchronized(caches) {
        caches.getOrPut(sdkInstance.instanceMeta.instanceId) { InstanceCache() }
    }

    fun getControllerForInstance(sdkInstance: SdkInstance): CoreController = CoreController(sdkInstance)
}
