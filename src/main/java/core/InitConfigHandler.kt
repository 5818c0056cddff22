package core

import android.content.Context
import entities.EventInfo
import sdk.SdkInstance

internal class InitConfigHandler(private val sdkInstance: SdkInstance) {

    /** Applies the app's enabled state given at initialisation. */
    fun updateEventInfo(context: Context, eventInfo: EventInfo) {
        FeatureHandler.getSdkStatusHandler(sdkInstance).getStatus().isEnabled = eventInfo.isSdkEnabled
    }
}
