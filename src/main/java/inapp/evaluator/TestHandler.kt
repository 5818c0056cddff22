/*
 * Reaches the instance's in-app repository through InAppInstanceProvider. It reads the running
 * test session and, after a successful meta sync, tracks that success as a test event.
 */
package inapp.evaluator

import android.content.Context
import sdk.SdkInstance
import testinapp.CampaignTestInfo

/** The running test campaign session of the instance, or null. */
internal fun getTestInAppMeta(sdkInstance: SdkInstance): CampaignTestInfo? =
    InAppInstanceProvider.getRepository(sdkInstance).testInAppMeta

internal class TestHandler(private val context: Context, private val sdkInstance: SdkInstance) {

    fun onMetaSyncSuccess() {
        InAppInstanceProvider.getRepository(sdkInstance).trackTestEvent("TEST_INAPP_META_SYNC_SUCCESS")
    }
}
