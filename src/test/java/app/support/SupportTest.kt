/*
 * Tests four small helpers from app.support. ShakeDetector receives accelerometer events through
 * the shadow SensorManager, and send advances a private clock so that the timing the detector sees
 * can be steered exactly. The object pool, ThreadChecker and ReflectionGuard tests need no sensor.
 */
package app.support

import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    private var shakes = 0
    private val detector = ShakeDetector(object : ShakeDetector.OnShakeListener {
        override fun onShake() {
            shakes++
        }
    }, 1)
    /**
     * Sensor timestamps are in nanoseconds. send adds afterMillis × 1,000,000 to this running
     * clock, so the default 50 ms step adds 50,000,000.
     */
    private var time = 1_000_000_000L

    private fun send(x: Float, afterMillis: Long = 50) {
        time += afterMillis * 1_000_000
        // Only x varies. z holds standard gravity, so apart from the sideways swing the device
        // appears to rest flat.
        val event = SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, SensorManager.GRAVITY_EARTH))
            .setTimestamp(time).build()
        shadowOf(manager).sendSensorEventToListeners(event)
    }

    @Test
    fun eightReversalsMakeAShakeAPauseStartsOver() {
        shadowOf(manager).addSensor(accelerometer)
        detector.start(manager)
        // Seven events alternating between +15 and -15, 50 ms apart, fall short of a shake.
        repeat(7) { send(if (it % 2 == 0) 15f else -15f) }
        send(0f, afterMillis = 3_500) // still for longer than the reset window
        // This event follows the 3.5 s pause, so the count begins again and no shake has been
        // reported.
        send(-15f)
        assertEquals(0, shakes)
        // Together with the -15 event before them, these seven alternating events make the one
        // shake the test expects.
        repeat(7) { send(if (it % 2 == 0) 15f else -15f) }
        assertEquals(1, shakes)
        detector.stop()
        // stop must unregister the detector from the manager.
        assertFalse(shadowOf(manager).hasListener(detector))
    }

    @Test
    fun withoutAnAccelerometerNothingIsRegistered() {
        // This test adds no accelerometer to the shadow manager, so start has nothing to register.
        detector.start(manager)
        assertFalse(shadowOf(manager).hasListener(detector))
        detector.stop()
    }

    @Test
    fun poolHandsBackTheLastReleasedUpToItsCapacity() {
        // With a capacity of 2, a third release is refused. acquire returns the most recently
        // released item, and after clear acquire returns null.
        val pool = ClearableObjectPool<String>(2)
        assertTrue(pool.release("a"))
        assertTrue(pool.release("b"))
        assertFalse(pool.release("c"))
        assertSame("b", pool.acquire())
        pool.clear()
        assertNull(pool.acquire())
    }

    @Test
    fun threadCheckerRejectsASecondThreadAndReflectionStaysOff() {
        val checker = ThreadChecker()
        checker.checkOwnerThread()
        var failure: Throwable? = null
        // The call from a second thread must throw IllegalStateException. The owner thread can
        // still call afterwards without failing.
        Thread { failure = runCatching { checker.checkOwnerThread() }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(failure is IllegalStateException)
        checker.checkOwnerThread()
        // loadClass gives null even for String, a class that is always present.
        assertNull(ReflectionGuard.loadClass(String::class.java.name))
    }
}
