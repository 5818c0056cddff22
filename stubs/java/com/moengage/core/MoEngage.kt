// Stand-in for the MoEngage core SDK's entry object (com.moengage.core.MoEngage and its
// Builder): the builder collects the app's workspace id, data center and configs into
// the SDK's InitConfig; the SDK (sdk.MoEngageSdk / SdkInitialiser) reads them back.
package com.moengage.core

import android.app.Application
import app.config.FcmConfig
import app.config.InAppConfig
import app.config.LogConfig
import app.data.DataCenter
import sdk.initialisation.InitConfig

class MoEngage internal constructor(internal val builder: Builder) {

    class Builder internal constructor(internal val application: Application, internal val appId: String, dataCenter: DataCenter) {
        internal val initConfig = InitConfig(dataCenter)

        internal fun configureInApps(inAppConfig: InAppConfig): Builder = apply { initConfig.inAppConfig = inAppConfig }

        internal fun configureLogs(logConfig: LogConfig): Builder = apply { initConfig.setLogConfig(logConfig) }

        internal fun configureFcm(fcmConfig: FcmConfig): Builder = apply { initConfig.fcm = fcmConfig }
    }
}
