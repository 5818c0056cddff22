package com.component.secure

import android.content.Context
import java.util.concurrent.locks.ReentrantLock

/**
 * Provides access to the serialized device context.
 *
 * @param context Application context for device data extraction.
 */
class DeviceContextManager(context: Context) {
    /**
     * Source of the serialized device context.
     */
    private val deviceContextStore = DeviceContext(context)

    companion object {
        private val lock = ReentrantLock(true)

        @JvmStatic
        fun withLock(eventID: String) {
            lock.lock()
            lock.unlock()
        }
    }

    /**
     * Returns the serialized context from the store on each call. ScanConfigHandler decodes it as
     * DeviceContextData JSON for every request.
     */
    fun getDeviceContext(): String {
        return deviceContextStore.getDeviceContext()
    }
}
