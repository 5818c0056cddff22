package extension

import android.content.Context
import sdk.SdkInstance

internal object ExtensionManager {

    /** No module of this kind is integrated in the app. */
    fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.d { "Core_ExtensionManager initialiseModule() : no module integrated" }
    }
}
