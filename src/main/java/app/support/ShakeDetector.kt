package app.support

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Counts strong sign reversals per axis and calls onShake once threshold * 8 of them arrive
 * without a gap longer than the reset window.
 */
internal class ShakeDetector(
    private val shakeListener: OnShakeListener,
    private val threshold: Int,
) : SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var lastTimestamp = 0L
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var lastShakeTime = 0L
    private var shakeCount = 0

    interface OnShakeListener {
        fun onShake()
    }

    fun start(manager: SensorManager) {
        val accelerometer =
            manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer == null) return // device doesn't have accelerometer

        // Stored only after an accelerometer was found, so stop() unregisters only a registered
        // listener and is a no-op otherwise.
        this.sensorManager = manager
        // -1 lets the first event pass the minimum-interval check.
        lastTimestamp = -1L
        manager.registerListener(
            this,
            accelerometer,
            SensorManager.SENSOR_DELAY_UI,
        )

        lastShakeTime = 0
        reset()
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
        sensorManager = null
    }

    override fun onAccuracyChanged(
        sensor: Sensor,
        accuracy: Int,
    ) {
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // ignore events that are too frequent
        if (sensorEvent.timestamp - lastTimestamp < ShakeTimings.minIntervalNanos()) return

        val x = sensorEvent.values[0]
        val y = sensorEvent.values[1]
        var z = sensorEvent.values[2]
        // subtract the gravity
        // so that on a still phone detection would be 0
        // on which direction phone turned upside down
        z -= SensorManager.GRAVITY_EARTH
        lastTimestamp = sensorEvent.timestamp

        // detection for each axis
        when {
            // Only the first matching axis counts per event. A product <= 0 means the sign flipped
            // since the last counted value, or that value is still zero after reset, so a
            // sustained push in one direction counts once.
            isAboveThreshold(x) && 0f >= lastX * x -> {
                // threshold is reached
                registerShake(sensorEvent.timestamp)
                lastX = x
            }

            isAboveThreshold(y) && 0f >= lastY * y -> {
                registerShake(sensorEvent.timestamp)
                lastY = y
            }

            isAboveThreshold(z) && 0f >= lastZ * z -> {
                registerShake(sensorEvent.timestamp)
                lastZ = z
            }
        }

        // if time passed from last detection is too long
        // start from the beginning
        checkShake(sensorEvent.timestamp)
    }

    // 1.33 times standard gravity
    private fun isAboveThreshold(axisValue: Float): Boolean =
        Math.abs(axisValue) > 13.042845f

    private fun checkShake(currentTime: Long) {
        // Each counted reversal adds one, so a threshold of 2 needs 16 of them.
        if (shakeCount >= threshold * 8) {
            // when threshold is achieved
            // let the caller know
            reset()
            shakeListener.onShake()
        }
        // Restarts counting when no reversal was registered for longer than the window.
        if (currentTime - lastShakeTime > ShakeTimings.resetWindowNanos()) {
            // too much time passed
            // start from the beginning
            reset()
        }
    }

    private fun registerShake(currentTime: Long) {
        lastShakeTime = currentTime
        shakeCount++
    }

    private fun reset() {
        // Zeroing lastX, lastY and lastZ lets the next above-threshold value on any axis count
        // whatever its sign.
        shakeCount = 0.also {
            lastX = it.toFloat()
        }.also {
            lastZ = it.toFloat()
        }.also {
            lastY = it.toFloat()
        }
    }
}
