package com.drabenex

import android.app.Activity
import android.os.Looper
import com.facebook.react.ReactInstanceManager
import org.json.JSONArray
import org.json.JSONTokener
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.AuthServer
import java.util.concurrent.atomic.AtomicReference

/** The sign-in stand-in server of this test run (any free port), which the SDK's setting points at. */
object TestAuthServer {
    val server: AuthServer by lazy {
        AuthServer().also { System.setProperty("drabenex.local.url", it.start(0)) }
    }
}

/** Calls DRABENEX as JavaScript does, through the React host stand-in, and waits for the outcome. */
class JsBridge(activity: Activity? = null) {
    private val host = ReactInstanceManager(RuntimeEnvironment.getApplication(), listOf(DrabenexPackage()))

    init {
        TestAuthServer.server
        activity?.let { host.onHostResume(it) }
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
        val end = System.currentTimeMillis() + 20_000
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return outcome.get() ?: "pending"
    }
}
