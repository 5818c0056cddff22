package com.drabenex

import android.app.Activity
import android.os.Looper
import com.facebook.react.ReactInstanceManager
import launcher.Fingerprint
import org.json.JSONArray
import org.json.JSONTokener
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AuthServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

/** The map a call resolved. */
fun resolved(outcome: String): org.json.JSONObject {
    org.junit.Assert.assertTrue(outcome, outcome.startsWith("resolved: {"))
    return org.json.JSONObject(outcome.removePrefix("resolved: "))
}

/** The sign-in stand-in server of this test run (any free port), which the SDK's setting points at. */
object TestAuthServer {
    val server: AuthServer by lazy {
        AuthServer().also { System.setProperty("drabenex.local.url", it.start(0)) }
    }
}

/**
 * Calls DRABENEX as JavaScript does, through the React host stand-in, and waits for the outcome.
 * The app holds the SDK settings an earlier refresh got from this run's server (expired or not),
 * so the SDK's crash reports go to that server. A fingerprint, if given, answers the biometric
 * prompts shown while it waits.
 */
class JsBridge(storedConfigExpired: Boolean = false, activity: Activity? = null, private val fingerprint: Fingerprint? = null) {
    private val host = ReactInstanceManager(RuntimeEnvironment.getApplication(), listOf(DrabenexPackage()))

    init {
        val baseUrl = TestAuthServer.server.baseUrl()
        val settings = AuthServer.settings(CLIENT_ID, baseUrl).toString()
        RuntimeEnvironment.getApplication().getSharedPreferences("sqe-shared-shared-pref", 0).edit()
            .putString("token-config", AuthServer.encryptSettings(CLIENT_ID, AuthServer.APP_ID, settings))
            .putString("last-fetch-config-server-timestamp", "earlier")
            .putLong("config-expiry-time", System.currentTimeMillis() + if (storedConfigExpired) -1000 else 3_600_000)
            .commit()
        activity?.let { host.onHostResume(it) }
    }

    /** Runs the main thread (its clock going on with time) until the condition holds (or 20 s pass). */
    fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            fingerprint?.act()
            Thread.sleep(10)
        }
        return condition()
    }

    /** `method arg...` (JSON values), answered as the start command prints it. */
    fun call(line: String): String {
        val space = line.indexOf(' ')
        val args = JSONArray()
        if (space > 0) {
            val tokens = JSONTokener(line.substring(space))
            while (tokens.more()) args.put(tokens.nextValue())
        }
        val outcome = AtomicReference<String>()
        host.call("DRABENEX", if (space > 0) line.substring(0, space) else line, args) { outcome.compareAndSet(null, it) }
        waitFor { outcome.get() != null }
        return outcome.get() ?: "pending"
    }

    companion object {
        const val CLIENT_ID = "elbetra-app"
    }
}
