/*
 * Tracks the resumed activity through lifecycle callbacks registered on the Application, and
 * passes each resume on to listeners. Nothing is tracked until setup runs. A second setup with the
 * same application does nothing, while a different application gets its own callbacks. The
 * activity is held weakly, so currentActivity is null after a pause or once the activity is
 * collected.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's activities: the one in the foreground, and listeners told when one resumes.
 */
internal object ActivityTracker {
    private var application: Application? = null
    private var current: WeakReference<Activity>? = null
    private val resumeListeners = mutableListOf<(Activity) -> Unit>()

    val currentActivity: Activity?
        get() = current?.get()

    fun setup(context: Context) = synchronized(this) {
        // Throws ClassCastException when the application context is not an Application.
        val app = context.applicationContext as Application
        if (application === app) return
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
                // Listeners are copied under the lock and called outside it, so a listener can add
                // another without a ConcurrentModificationException.
                synchronized(resumeListeners) { resumeListeners.toList() }.forEach { it(activity) }
            }

            override fun onActivityPaused(activity: Activity) {
                // Cleared only when the paused activity is the tracked one, so a pause that
                // arrives after a newer resume keeps the newer activity.
                if (current?.get() === activity) current = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun addResumeListener(listener: (Activity) -> Unit) = synchronized(resumeListeners) {
        resumeListeners.add(listener)
    }
}
