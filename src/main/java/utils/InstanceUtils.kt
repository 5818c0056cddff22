package utils

import core.FeatureHandler
import sdk.SdkInstance

internal object InstanceUtils {

    /** Disabled by the app at initialisation or by the workspace's remote config. */
    fun isSdkDisabled(sdkInstance: SdkInstance): Boolean =
        !FeatureHandler.getSdkStatusHandler(sdkInstance).getStatus().isEnabled || !sdkInstance.sdkState().remoteConfig().isEnabled()
}
