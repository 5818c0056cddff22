/*
 * Loads a PushAmpHandler implementation by reflection once, when the object is first used, and
 * forwards the clear, module-info, initialise and app-open calls to it. If loading fails, the
 * handler stays null, so every call does nothing and getModuleInfo returns an empty list.
 */
package app.pelrotro

import sdk.SdkInstance
import android.content.Context
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.push.pushamp.PushAmpHandler

/**
 * Singleton responsible for a general management of the [PushAmpHandler] and provides a higher level
 * interface for SDK
 */
internal object PelroTroManager {

    /**
     * Stays null until loadHandler succeeds; every method checks it with a safe call.
     */
    private var handler: PushAmpHandler? = null

    init {
        loadHandler()
    }

    private fun loadHandler() {
        try {
            handler =
                    Class.forName("com.moengage.pelrotro.internal.PelroTroHandlerImpl").newInstance() as PushAmpHandler
        } catch (e: Throwable) {
            // Catching Throwable also covers a failed cast to PushAmpHandler, which leaves the
            // handler null.
            Logger.e(3) { "Core_PelroTroManager loadHandler() : Push Amp Module not found." }
        }
    }

    /**
     * Clears all module data.
     */
    fun clearData(context: Context, sdkInstance: SdkInstance) {
        handler?.clearData(context, sdkInstance)
    }

    fun getModuleInfo(): List<Any> {
        return handler?.getModuleInfo() ?: emptyList()
    }

    fun initialise(context: Context, sdkInstance: SdkInstance) {
        handler?.initialise(context, sdkInstance)
    }

    fun initialiseModule(context: Context) {
        handler?.initialiseModule(context)
    }

    fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        handler?.onAppOpen(context, sdkInstance)
    }
}
