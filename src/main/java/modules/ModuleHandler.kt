package modules

import android.content.Context
import sdk.SdkInstance

/** An optional SDK module, initialised for each SDK instance. */
interface ModuleHandler {
    fun initialiseModule(context: Context, sdkInstance: SdkInstance)
}
