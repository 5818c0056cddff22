package core

import android.content.Context
import entities.InitialSdkState
import sdk.SdkInstance

internal class InitConfigHandler(private val sdkInstance: SdkInstance) {

    /** Applies the app's enabled state given at initialisation. */
    fun updateSdkState(context: Context, initialSdkState: InitialSdkState) {
        FeatureHandler.getSdkStatusHandler(sdkInstance).getStatus().isEnabled = initialSdkState.isSdkEnabled
    }
}
