package com.component.secure

import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A screen action handed on by the subscription: its value must be present. */
@RunWith(RobolectricTestRunner::class)
class ReportConsumerTest {
    private val consumer = ReportConsumer(ScreenActionMonitor(RuntimeEnvironment.getApplication()))

    @Test
    fun aMissingValueIsRefusedBeforeTheMonitorIsReached() {
        // accept is declared non-null for Kotlin, so the null goes in as a Java caller's would.
        val accept = ReportConsumer::class.java.getMethod("accept", Any::class.java)
        val error = assertThrows(InvocationTargetException::class.java) { accept.invoke(consumer, null) }.targetException
        assertTrue(error.toString(), error is NullPointerException)
        assertTrue(error.stackTrace.none { it.className == ScreenActionMonitor::class.java.name })
    }

    @Test
    fun aPresentValueReachesTheMonitor() {
        // The monitor is handed no marker, which its Kotlin parameter refuses.
        val error = assertThrows(NullPointerException::class.java) { consumer.accept(Any()) }
        assertTrue(error.message, error.message!!.contains("marker"))
    }
}
