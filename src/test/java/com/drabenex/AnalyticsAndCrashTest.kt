/*
 * Drives the analytics and crash-reporting side of the SDK through JsBridge, which takes commands
 * as strings and answers "returned" for calls that complete. The Amplitude, DatadogLogger and
 * Datadog classes here expose records lists that the tests read, and TestAuthServer.server
 * collects crash reports. Events are sent in the background, so checks on them go through waitFor.
 * The username may appear in stored or sent data only as its CryptoUtil.sha256Hash value.
 */
package com.drabenex

import com.amplitude.android.Amplitude
import com.datadog.android.Datadog
import com.datadog.android.log.Logger as DatadogLogger
import id.co.solneto.common.config.impl.SdkConfigImpl
import id.co.solneto.common.util.CryptoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsAndCrashTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestAuthServer.server
    private val username = "081299990000"
    private val hashed = CryptoUtil.sha256Hash(username)

    @Test
    fun sendEventReachesAmplitudeAndDatadogWithClientIdAndHashedUsername() {
        val js = JsBridge()
        // The count is taken before the two initializeSDK calls, so the check below measures only
        // the records they add.
        val datadogInits = Datadog.records.size
        js.call("initializeSDK \"elbetra-app\"")
        js.call("initializeSDK \"elbetra-app\"")
        // Datadog is set up once (instance and default), however often the SDK is initialized.
        assertTrue(Datadog.records.size - datadogInits <= 2)
        assertEquals("returned", js.call("sendEvent \"loginTapped\" {\"username\":\"$username\",\"screen\":\"home\"}"))
        // A sent event's line must hold the event name, the client id, the hashed username and the
        // other property unchanged.
        val expected = listOf("loginTapped", "\"clientId\":\"elbetra-app\"", "\"username\":\"$hashed\"", "\"screen\":\"home\"")
        assertTrue(js.waitFor { Amplitude.records.any { line -> expected.all { line.contains(it) } } })
        assertTrue(DatadogLogger.records.any { line -> expected.all { line.contains(it) } })
    }

    @Test
    fun setUserInfoStoresAndReportsOnlyHashes() {
        val js = JsBridge()
        js.call("initializeSDK \"elbetra-app\"")
        assertEquals("returned", js.call("setUserInfo \"$username\" {\"username\":\"$username\",\"tier\":\"gold\"}"))
        // The preferences file is named after the client id with "_acmesdk" appended.
        val preferences = app.getSharedPreferences("elbetra-app_acmesdk", 0)
        assertEquals(hashed, preferences.getString("user_info_phone", null))
        val identity = preferences.getString("user_info_properties", "")!!
        assertTrue(identity, identity.contains(hashed) && identity.contains("gold"))
        // The stored properties must hold the hash and the tier, and never the raw username.
        assertFalse(identity, identity.contains(username))
        assertTrue(Amplitude.records.any { it.contains("setUserId $hashed") })
        assertTrue(Amplitude.records.any { it.contains("identify") && it.contains(hashed) && !it.contains(username) })
    }

    @Test
    fun sendErrorEventReachesTheCrashReportServer() {
        val js = JsBridge()
        js.call("initializeSDK \"elbetra-app\"")
        assertEquals("returned", js.call("sendErrorEvent \"paymentFailed\" \"card declined\""))
        assertTrue(js.waitFor {
            server.crashReports.any { it.contains("paymentFailed") && it.contains("card declined") && it.contains("elbetra-app") }
        })
    }

    @Test
    fun configRefreshStoresTheServersConfigAndABadSignatureIsRefused() {
        val storage = app.getSharedPreferences("sqe-shared-shared-pref", 0)
        // storedConfigExpired starts the bridge with an expired stored config. The test then waits
        // until config-expiry-time lies in the future, which shows the config was refreshed.
        val js = JsBridge(storedConfigExpired = true)
        js.call("initializeSDK \"elbetra-app\"")
        assertTrue(js.waitFor { storage.getLong("config-expiry-time", 0) > System.currentTimeMillis() })
        val refreshed = storage.getString("token-config", null)

        val config = SdkConfigImpl(app, false, app.packageName, "elbetra-app")
        // With a wrong signature the server answers 401. The failure reaches the crash server as
        // failed_fetch_config_from_api, and the stored token-config keeps the refreshed value.
        config.fetchConfigFromServer(server.baseUrl(), "LOCAL", "not-the-signature")
        assertTrue(js.waitFor { server.crashReports.any { it.contains("failed_fetch_config_from_api") && it.contains("401") } })
        assertEquals(refreshed, storage.getString("token-config", null))
    }
}
