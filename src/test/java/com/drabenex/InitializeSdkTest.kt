/*
 * Checks initializeSDK against the config shipped for each client id. A known id gives a valid SDK
 * instance whose OAuth parameters use S256. An unknown id fails with the config-file message and
 * leaves no instance.
 */
package com.drabenex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitializeSdkTest {
    @Test
    fun initializeSdkBuildsTheSdkFromTheShippedConfig() {
        val js = JsBridge()
        assertEquals("resolved: false", js.call("hasValidSDKInstance"))
        assertEquals("returned", js.call("initializeSDK \"elbetra-app\""))
        assertEquals("resolved: true", js.call("hasValidSDKInstance"))
        assertTrue(js.call("getAppVersion"), js.call("getAppVersion").startsWith("resolved: {"))
        assertTrue(js.call("oauthParameters").contains("\"code_challenge_method\":\"S256\""))
    }

    @Test
    fun aClientIdWithoutConfigFailsAsTheCodeSays() {
        val js = JsBridge()
        // The error message names the missing file as the client id followed by .sqesdk.config.
        val outcome = js.call("initializeSDK \"no-such-client\"")
        assertTrue(outcome, outcome.contains("Can't get the correct content from no-such-client.sqesdk.config file"))
        assertEquals("resolved: false", js.call("hasValidSDKInstance"))
    }
}
