// Stand-in for MoEngage core's interface of the optional push-amp module
// (com.moengage.core.internal.push.pushamp.PushAmpHandler); the module itself is not in this app.
package com.moengage.core.internal.push.pushamp

import android.content.Context
import sdk.SdkInstance

internal interface PushAmpHandler {
    fun clearData(context: Context, sdkInstance: SdkInstance)

    fun getModuleInfo(): List<Any>?

    fun initialise(context: Context, sdkInstance: SdkInstance)

    fun initialiseModule(context: Context)

    fun onAppOpen(context: Context, sdkInstance: SdkInstance)
}
