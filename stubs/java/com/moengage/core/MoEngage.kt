// Stand-in for the MoEngage core SDK's entry object (com.moengage.core.MoEngage and its builder,
// minified to a_2): the builder collects the app's workspace id, data center and configs into
// the SDK's InitConfig; the SDK (sdk.EventMonitor / SdkInitialiser) reads them back.
package com.moengage.core

import android.app.Application
import android.content.Context
import app.config.FcmConfig
import app.config.InAppConfig
import app.config.LogConfig
import app.data.DataCenter
import sdk.initialisation.InitConfig

class MoEngage internal constructor(private val builder: a_2) {

    internal fun b(): a_2 = builder

    class a_2 internal constructor(private val application: Application, private val appId: String, dataCenter: DataCenter) {
        private val config = InitConfig(dataCenter)

        internal fun d(inAppConfig: InAppConfig): a_2 = apply { config.inAppConfig = inAppConfig }

        internal fun c(logConfig: LogConfig): a_2 = apply { config.setLogConfig(logConfig) }

        internal fun b(fcmConfig: FcmConfig): a_2 = apply { config.fcm = fcmConfig }

        internal fun f(): Context = application

        internal fun e(): String = appId

        internal fun g(): InitConfig = config
    }
}
