/*
 * Exercises the device-security SDK against a local SecureServer that each test starts and points
 * the SDK at. Result turns the ResultCallback into a string, either "ok:" plus the event id or
 * "error:" plus the message, along with a latch to wait on. token builds a three-part token whose
 * middle part carries the app id as aud and the event id as jti. The tests follow report before
 * and after init, a refused payload, the native library load, ABI selection and the scan-config
 * fetch.
 */
package com.component.secure

import android.content.Context
import android.os.Build
import android.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import standin.SecureServer

/** The device-security SDK as a host app calls it, against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SecureClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SecureServer()

    @Before
    fun startServer() {
        server.start(0)
        server.point()
    }

    @After
    fun stopServer() = server.stop()

    private class Result : ResultCallback {
        val done = CountDownLatch(1)
        var value: String? = null

        override fun onSuccess(eventID: String) { value = "ok:$eventID"; done.countDown() }
        override fun onError(error: String) { value = "error:$error"; done.countDown() }

        // Fails the test if no callback arrives within 20 seconds. Each callback sets value before
        // countDown, so the value read after await is the one it wrote.
        fun await(): String? { assertTrue(done.await(20, TimeUnit.SECONDS)); return value }
    }

    private fun token(appId: String, eventId: String): String {
        val claims = JSONObject().put("ver", "1.0").put("aud", appId).put("jti", eventId).toString()
        // Only the middle part carries data: the claims JSON in URL-safe Base64 without line
        // breaks. The first and last parts are fixed.
        return "e30." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP) + ".sig"
    }

    @Test
    fun reportBeforeInitFailsThenInitAndReportReachTheServer() {
        // Before init the client has no BSSID loader (the code says init comes first).
        assertThrows(NullPointerException::class.java) { SecureClient().report(token("app-1", "ev-0"), Result()) }

        // init ends with the native library's load, which can't succeed here: the loader's log is thrown.
        val loadError = assertThrows(Throwable::class.java) { SecureClient.init(app) }
        assertTrue(loadError.message, loadError.message!!.startsWith("nvcsec>"))

        // init fails only at its last step, so its earlier steps have already set the client up. A
        // report now reaches the server and succeeds with the jti event id, ev-1.
        val result = Result()
        SecureClient().report(token("app-1", "ev-1"), result)
        assertEquals("ok:ev-1", result.await())
    }

    @Test
    fun malformedReportIsRefused() {
        val result = Result()
        // A Payload holding only guardian_event_id is sent straight through ReportSender. The
        // server refuses it, and the error string joins the status code and reason with a hyphen.
        ReportSender.sendReport(Payload(JSONObject().put("guardian_event_id", "ev-2")), result, EventToken("app-1", "ev-2", 1L))
        assertEquals("error:400-Bad Request", result.await())
    }

    @Test
    fun nativeLibraryLoadReportsTheLoadersError() {
        val loaded = CountDownLatch(1)
        var error: String? = null
        // Both callbacks release the latch, so the wait ends on either outcome. The test expects
        // the error path, and loadSync must then throw as well.
        SecureBootstrap.loadAsync(app, object : LibCallback {
            override fun onLoaded() = loaded.countDown()
            override fun onError(message: String) { error = message; loaded.countDown() }
        })
        assertTrue(loaded.await(20, TimeUnit.SECONDS))
        assertTrue(error, error!!.startsWith("nvcsec>"))
        assertThrows(Throwable::class.java) { SecureBootstrap.loadSync(app) }
    }

    @Test
    fun everySupportedAbiIsOffered() {
        // An x86_64 emulator that translates Arm code.
        val abis = arrayOf("x86_64", "x86", "arm64-v8a", "armeabi-v7a", "armeabi")
        // The supported ABIs come from the shadow. CPU_ABI and CPU_ABI2 are static fields on
        // Build, so they are set by reflection. AbiSelector must offer every ABI in the given
        // order.
        ShadowBuild.setSupportedAbis(abis)
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI", "x86_64")
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI2", "")
        assertEquals(abis.toList(), AbiSelector().abis.toList())
    }

    @Test
    fun scanConfigIsFetchedOverHttpsAndStored() {
        val encryptor = TokenEncryptor(app)
        val contextManager = DeviceContextManager(app)
        val manager = ScanConfigManager(app, encryptor, contextManager)
        val thread = ScanConfigHandlerThread(app, encryptor, ScanConfigCallback(manager), contextManager)
        // The handler thread fetches the scan config and stores it as JSON under "sc" in the "sci"
        // preferences. The test polls every 50 ms for up to 20 seconds, then quits the thread.
        thread.start()
        val prefs = app.getSharedPreferences("sci", Context.MODE_PRIVATE)
        val deadline = System.currentTimeMillis() + 20000
        while (prefs.getString("sc", null) == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        thread.quitSafely()

        val config = JSONObject(prefs.getString("sc", null)!!)
        assertEquals("MALWARE_SIGNATURE", config.getString("type"))
        assertEquals("P_ANDROID", config.getString("platform"))
        assertEquals("4.25.1.133", config.getString("sdk_version"))

        // The requester takes HTTPS alone: a plain http URL fails as -100.
        System.setProperty("secure.scanConfigUrl", server.baseUrl().replace("https:", "http:") + SecureServer.SCAN_CONFIG_PATH)
        // The request goes out without a host, but the URL property holds a plain http address, so
        // execute returns status -100.
        assertEquals(-100, RequestBuilder().post().setBody("{}").build().execute().status)
    }
}
