package addon

import android.content.Context
import sdk.SdkInstance

internal object AddonManager {

    /** No module of this kind is integrated in the app. */
    fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.d { "Core_AddonManager initialiseModule() : no module integrated" }
    }
}
