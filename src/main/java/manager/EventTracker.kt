/*
 * Passes a test sync failure's name to the instance's repository, but only when it carries test
 * in-app metadata.
 */
package manager

import inapp.evaluator.InAppInstanceProvider
import sdk.SdkInstance
import testinapp.TestSyncFailure

internal object EventTracker {

    fun trackEvent(sdkInstance: SdkInstance, event: TestSyncFailure) {
        if (event.testInAppMeta == null) return
        InAppInstanceProvider.getRepository(sdkInstance).trackTestEvent(event.name)
    }
}
