package sdk.initialisation

import android.content.Context
import modules.ModuleHandler
import modules.ModuleManager
import sdk.SdkInstance

/**
 * Loads the optional modules integrated in the app by class name and registers them with
 * ModuleManager; a module that is absent is skipped.
 */
internal class ModuleLoader {

    fun load(context: Context, sdkInstance: SdkInstance) {
        for (name in MODULES) {
            try {
                ModuleManager.register(Class.forName(name).getDeclaredConstructor().newInstance() as ModuleHandler)
            } catch (throwable: Throwable) {
                sdkInstance.logger.d(3) { "Core_ModuleLoader load() : $name not integrated" }
            }
        }
    }

    private companion object {
        val MODULES = listOf("inapp.evaluator.InAppModule", "trigger.handler.AlteDorHandlerImpl")
    }
}
