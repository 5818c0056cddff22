/*
 * Initialises the SDK as the app does and checks the resulting instance. Its workspace, in-app,
 * log and FCM settings are read back, it is registered under its app id, and it reports itself
 * initialised once queued tasks have run. A debugger state stored through a first instance must
 * override the log settings when the same app id is initialised again. An empty app id must fail
 * with the SDK's own message. awaitTasks at the end is shared with other tests in the sdk module.
 */
package sdk

import android.app.Application
import app.config.FcmConfig
import app.config.InAppConfig
import app.config.LogConfig
import app.data.DataCenter
import appconfig.InAppType
import appconfig.ScreenOrientation
import com.moengage.core.MoEngage
import core.FeatureHandler
import core.SdkInstanceManager
import debugger.DebuggerConfig
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.ConfigState

@RunWith(RobolectricTestRunner::class)
class MoEngageSdkTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    // The builder as MainApplication.initMoEngage makes it.
    private fun builder(appId: String) = MoEngage.Builder(app, appId, DataCenter.DATA_CENTER_6)
        .configureInApps(InAppConfig(InAppType.BOTTOM_UP, InAppType.CENTER_UP, ScreenOrientation.BOTH, true, true, true))
        .configureLogs(LogConfig(5, false))
        .configureFcm(FcmConfig(true))

    @Test
    fun initialiseGivesAnInitialisedInstanceWithTheAppsConfig() {
        val instance = MoEngageSdk.initialize(app, builder("APP_ID_INIT"))!!

        assertEquals("APP_ID_INIT", instance.sdkConfig().appId())
        assertEquals(InAppType.BOTTOM_UP, instance.initConfig.inAppConfig!!.entryType)
        assertEquals(ScreenOrientation.BOTH, instance.initConfig.inAppConfig!!.orientation)
        assertEquals(5, instance.initConfig.log.level)
        assertTrue(instance.initConfig.fcm.isRegistrationEnabled)
        assertEquals("APP_ID_INIT", instance.initConfig.workspace!!.workspaceId)
        // initialize registers the instance, so a lookup by app id gives back the same object.
        assertSame(instance, SdkInstanceManager.getInstanceForAppId("APP_ID_INIT"))
        awaitTasks(instance)
        // Read only after the queue has drained; the assertion relies on the queued start-up work
        // having run.
        assertTrue(FeatureHandler.getSdkStatusHandler(instance).getStatus().isInitialised)
    }

    @Test
    fun storedDebuggerStateOverridesTheConfigWithItsLevel() {
        val first = MoEngageSdk.initialize(app, builder("APP_ID_DEBUGGER"))!!
        awaitTasks(first)
        // Level 4, enabled, expiring one minute from now. It is saved through the first instance's
        // storage, so the second initialise with the same app id finds it.
        FeatureHandler.storage(app, first).saveState(ConfigState(4, true, System.currentTimeMillis() + 60_000))

        val instance = MoEngageSdk.initialize(app, builder("APP_ID_DEBUGGER"))!!
        awaitTasks(instance)

        // The stored level 4 replaces the configured LogConfig level 5.
        assertEquals(DebuggerConfig(4, true), instance.sdkState().remoteConfig().mDebuggerConfig)
        // Release-build logging comes out on, although the builder passed false; the stored state
        // wins.
        assertTrue(instance.initConfig.log.isEnabledForReleaseBuild)
    }

    @Test
    fun emptyAppIdFailsWithTheSdksMessage() {
        // The empty id is rejected inside initialize itself, as an IllegalStateException.
        val error = assertThrows(IllegalStateException::class.java) { MoEngageSdk.initialize(app, builder("")) }
        assertEquals("Workspace-Id is empty, MoEngage SDK cannot be initialised.", error.message)
    }
}

/** Waits until the instance's queued tasks have run. */
internal fun awaitTasks(instance: SdkInstance) {
    val done = CountDownLatch(1)
    // The completion runs once the task manager has worked through what it holds, and the latch
    // lets this thread wait for it. Callers that expect further queued work call again, as
    // MetaSyncTest does after idling the main looper.
    instance.taskManager().addCompletion { done.countDown() }
    // Fails the test instead of hanging when the tasks take more than 10 seconds.
    assertTrue(done.await(10, TimeUnit.SECONDS))
}
