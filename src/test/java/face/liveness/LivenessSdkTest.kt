/*
 * Calls LivenessSdk's setup methods in turn (init, markInitialized, enabled actions, picture size)
 * and checks what the SDK then reports, including how an oversize picture size is limited. Two
 * more tests draw a 3D mask view whose ellipse was animated before its first layout, and check
 * that initSdk throws on an empty market alias.
 */
package face.liveness

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View.MeasureSpec
import core.BaseSdk
import face.liveness.LivenessDetector.LivenessStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import region.Region

/** The liveness SDK set up as MainApplication.onCreate does it. */
@RunWith(RobolectricTestRunner::class)
class LivenessSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun initialisesAsTheAppCallsIt() {
        LivenessSdk.init(app, Region.Indonesia, false)
        LivenessSdk.markInitialized()
        LivenessSdk.setEnabledActions(true, LivenessStep.MOUTH, LivenessStep.BLINK, LivenessStep.POS_YAW)
        LivenessSdk.setResultPictureSize(700)

        assertTrue(LivenessSdk.isInitialized())
        assertSame(app, BaseSdk.getContext())
        // The enabled actions are kept in the order they were given.
        assertEquals(listOf(LivenessStep.MOUTH, LivenessStep.BLINK, LivenessStep.POS_YAW), LivenessSdk.enabledActions)
        assertEquals(700, LivenessSdk.getResultPictureSize())
        // A size above the limit is clamped, so 5000 reads back as 1000.
        LivenessSdk.setResultPictureSize(5000)
        assertEquals(1000, LivenessSdk.getResultPictureSize())
    }

    @Test
    fun aMaskHiddenBeforeItsFirstDrawIsDrawnEmpty() {
        val mask = Liveness3DMaskView(app)
        // animateEllipse(null) runs before any measure or layout. The test passes if measuring,
        // laying out and drawing into a 1000 × 2000 bitmap then finish without an exception.
        mask.animateEllipse(null)
        mask.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        mask.layout(0, 0, 1000, 2000)
        mask.draw(Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun emptyMarketAliasIsRefused() {
        // The alias and the other two string arguments are all empty here.
        val error = assertThrows(RuntimeException::class.java) { LivenessSdk.initSdk(app, "", "", "", false) }
        assertEquals("Market alias can not be empty!", error.message)
    }
}
