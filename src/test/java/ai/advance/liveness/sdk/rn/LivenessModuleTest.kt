/*
 * Runs the liveness SDK under Robolectric against a local LivenessServer whose base URL goes into
 * the "liveness.baseUrl" property, while the shadowed DeviceCamera shows whatever scene the
 * "camera.scene" property names. setUp configures the SDK before every test, and tearDown stops
 * the server and clears the scene. Every wait goes through runDevice, which keeps the main looper
 * and ActivityHost moving. startLiveness starts the flow the way a JavaScript caller would,
 * through a ReactInstanceManager and the LivenessModule's startLiveness, and returns the resolved
 * JSON.
 */
package ai.advance.liveness.sdk.rn

import aai.liveness.activity.LivenessActivity
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.facebook.react.ReactInstanceManager
import face.liveness.LivenessDetector.LivenessStep
import face.liveness.LivenessSdk
import face.liveness.LivenessState
import face.liveness.LivenessView
import face.liveness.R
import launcher.ActivityHost
import launcher.DeviceCamera
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import region.Region
import standin.LivenessServer
import java.util.concurrent.atomic.AtomicReference

/** The liveness screen as JavaScript starts it, with the device camera showing a scene. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceCamera::class])
class LivenessModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = LivenessServer()

    @Before
    fun setUp() {
        // Whatever start(0) returns is stored as the base URL property before LivenessSdk is
        // initialized and configured.
        System.setProperty("liveness.baseUrl", server.start(0))
        LivenessSdk.init(app, Region.Indonesia, false)
        LivenessSdk.markInitialized()
        LivenessSdk.setEnabledActions(true, LivenessStep.MOUTH, LivenessStep.BLINK, LivenessStep.POS_YAW)
        LivenessSdk.setResultPictureSize(700)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("camera.scene")
    }

    /**
     * Loops until until() is true or 30 seconds have passed. Each pass idles the main looper,
     * steps ActivityHost and sleeps 10 ms. It never fails on timeout, so every caller asserts
     * afterwards.
     */
    private fun runDevice(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            ActivityHost.step(app)
            Thread.sleep(10)
        }
    }

    private fun startLiveness(scene: String): JSONObject {
        System.setProperty("camera.scene", scene)
        val bridge = ReactInstanceManager(app, listOf(LivenessPackage()))
        bridge.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        val outcome = AtomicReference<String>()
        // compareAndSet(null, ...) keeps only the first outcome the bridge delivers and ignores
        // any later one.
        bridge.call("LivenessModule", "startLiveness", JSONArray()) { outcome.compareAndSet(null, it) }
        runDevice { outcome.get() != null }
        // A successful call yields a string prefixed "resolved: ". Any other outcome fails here
        // with the outcome itself as the assertion message.
        assertTrue(outcome.get(), outcome.get().startsWith("resolved: "))
        return JSONObject(outcome.get().removePrefix("resolved: "))
    }

    @Test
    fun screenOpensAndTellsADarkRoom() {
        // This test opens LivenessActivity directly rather than through startLiveness, so it sets
        // the scene itself.
        System.setProperty("camera.scene", "dark")
        val screen = ActivityHost.launch(app, Intent(app, LivenessActivity::class.java))
        val tip = screen.findViewById<TextView>(R.id.detect_progress)!!
        runDevice { tip.text.toString() == app.getString(R.string.subtitle) }

        assertEquals(app.getString(R.string.subtitle), tip.text.toString())
        assertTrue(screen.findViewById<LivenessView>(R.id.img_detect_pic)!!.isCameraReady)
        assertEquals(View.INVISIBLE, screen.findViewById<CheckBox>(R.id.image_3d_mask)!!.visibility)
        // Leaving with back must close the screen and record USER_GIVE_UP as the SDK's error
        // message.
        screen.onBackPressed()
        runDevice { screen.isDestroyed }
        assertEquals("USER_GIVE_UP", LivenessState.getErrorMessage())
    }

    @Test
    fun faceSessionEndsVerified() {
        val result = startLiveness("face")

        assertTrue(result.toString(), result.getBoolean("success"))
        assertTrue(result.getString("livenessId").startsWith("LIV"))
        assertTrue(result.toString(), result.isNull("errorCode"))
        // The uploads can arrive after the result resolves, so the test waits until one stored
        // file mentions .livelg and another .rsk. It then expects exactly two files.
        runDevice { server.files().values.any { it.contains(".livelg") } && server.files().values.any { it.contains(".rsk") } }
        assertEquals(2, server.files().size)
    }

    @Test
    fun emptySceneEndsWithMissingFace() {
        val result = startLiveness("empty")

        assertFalse(result.getBoolean("success"))
        assertEquals("FACE_MISSING", result.getString("errorCode"))
        // A missing face fails with FACE_MISSING, and the message carries the action_turn_right
        // string.
        assertEquals(app.getString(R.string.action_turn_right), result.getString("message"))
    }
}
