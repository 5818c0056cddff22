// Stand-in for MoEngage core's push module manager (com.moengage.core.internal.push.PushManager):
// no push (FCM) module runs here, so initialising it only logs the instance's FCM setting.
package com.moengage.core.internal.push

import android.content.Context
import sdk.SdkInstance

internal object PushManager {

    fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.d(3) { "Core_PushManager initialiseModule() : push module not integrated, FCM registration: ${sdkInstance.initConfig.fcm}" }
    }
}
