// Stand-in for MoEngage core's optional-module initialiser (com.moengage.core.internal.logger):
// the SDK debugger and remote-config modules are not shipped in this app, so
// initialising one records it in the instance's log.
package com.moengage.core.internal.logger

import android.content.Context
import sdk.SdkInstance
import state.ModuleType

internal object ModuleInitialiser {

    fun initialise(context: Context, sdkInstance: SdkInstance, moduleType: ModuleType) {
        sdkInstance.logger.d(3) { "Core_ModuleInitialiser initialise() : $moduleType module initialised for ${sdkInstance.instanceMeta.instanceId}" }
    }
}
