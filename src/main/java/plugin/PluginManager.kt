package plugin

import android.content.Context
import sdk.SdkInstance

internal object PluginManager {

    /** No module of this kind is integrated in the app. */
    fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.d { "Core_PluginManager initialiseModule() : no module integrated" }
    }
}
