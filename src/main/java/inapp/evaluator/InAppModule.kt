package inapp.evaluator

import android.content.Context
import core.Event
import modules.ModuleHandler
import sdk.SdkInstance

/**
 * The in-app module as the SDK loads it (ModuleLoader): hands each instance to its in-app handler.
 */
internal class InAppModule : ModuleHandler {

    override fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        InAppInstanceProvider.getInAppHandler(sdkInstance).initialise(context)
    }

    override fun onEventTracked(context: Context, sdkInstance: SdkInstance, event: Event) {
        InAppInstanceProvider.getInAppHandler(sdkInstance).onEventTracked(context, event.name)
    }
}
