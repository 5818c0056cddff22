package sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import com.moengage.core.MoEngage
import sdk.initialisation.SdkInitialiser

/**
 * The app's entry to the MoEngage SDK: initialises an SDK instance from the app's builder.
 */
internal object MoEngageSdk {

    fun initialize(context: Context, builder: MoEngage.Builder): SdkInstance? {
        val isDebug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        return SdkInitialiser().initialiseSdk(MoEngage(builder), isDebug)
    }
}
