package core

import android.app.Application
import android.content.Context
import lifecycle.ActivityTracker
import sdk.SdkInstance

internal class CoreController(private val sdkInstance: SdkInstance) {

    /** Follows the app's activities from now on (for an SDK initialised after the app started). */
    fun initialiseLifecycle(application: Application) {
        ActivityTracker.setup(application)
    }

    /** Keeps the workspace's module status (module name to enabled) from the remote config. */
    fun updateModuleStatus(context: Context, moduleStatus: Map<String, Boolean>) {
        FeatureHandler.storage(context, sdkInstance).storeModuleStatus(moduleStatus)
    }
}
