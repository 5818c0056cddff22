package com.facebook.react.devsupport

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DevSupportFactoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val helper = object : a0_2 {}

    @Test
    fun createPicksTheBridgeManagerOnlyWhenDevSupportIsOn() {
        val factory = i_2()
        assertTrue(factory.b(context, helper, null, true, null, null, 2, null, null, null, null) is a_2)
        assertTrue(factory.b(context, helper, null, false, null, null, 2, null, null, null, null) is h0_2)
        assertTrue(factory.a(context, helper, null, true, null, null, 2, null, null, null, null, true) is a_2)
        // A release build (BuildFlags.isDebug false) without dev support gets the release manager.
        assertTrue(factory.a(context, helper, null, true, null, null, 2, null, null, null, null, false) is h0_2)
    }
}
