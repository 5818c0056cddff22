package setup

import android.content.Context
import core.FeatureHandler
import sdk.SdkInstance

internal class StorageSetup(private val context: Context, private val sdkInstance: SdkInstance) {

    /** Opens the instance's store so that later steps and modules find it ready. */
    fun run() {
        FeatureHandler.storage(context, sdkInstance)
        sdkInstance.logger.d { "Core_StorageSetup run() : storage ready for ${sdkInstance.instanceMeta.instanceId}" }
    }
}
