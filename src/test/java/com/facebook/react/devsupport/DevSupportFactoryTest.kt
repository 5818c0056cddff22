/*
 * Checks which dev support manager DefaultDevSupportManagerFactory.create returns for each
 * combination of the dev-support flag and the optional trailing build flag.
 */
package com.facebook.react.devsupport

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DevSupportFactoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val helper = object : ReactInstanceDevHelper {}

    @Test
    fun createPicksTheBridgeManagerOnlyWhenDevSupportIsOn() {
        val factory = DefaultDevSupportManagerFactory()
        // Without the trailing argument, dev support on gives the bridge manager and dev support
        // off gives the release manager.
        assertTrue(factory.create(context, helper, null, true, null, null, 2, null, null, null, null) is BridgeDevSupportManager)
        assertTrue(factory.create(context, helper, null, false, null, null, 2, null, null, null, null) is ReleaseDevSupportManager)
        // When true is passed last, dev support on still gives the bridge manager.
        assertTrue(factory.create(context, helper, null, true, null, null, 2, null, null, null, null, true) is BridgeDevSupportManager)
        // A release build (ReactBuildConfig.DEBUG false) without dev support gets the release manager.
        assertTrue(factory.create(context, helper, null, true, null, null, 2, null, null, null, null, false) is ReleaseDevSupportManager)
    }
}
