package modules

import android.content.Context
import core.Event
import sdk.SdkInstance

/** An optional SDK module, initialised for each SDK instance and told of the events it tracks. */
interface ModuleHandler {
    fun initialiseModule(context: Context, sdkInstance: SdkInstance)

    fun onEventTracked(context: Context, sdkInstance: SdkInstance, event: Event)
}
