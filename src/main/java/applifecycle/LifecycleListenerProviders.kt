package applifecycle

import android.app.Application
import android.content.res.Configuration
import java.util.concurrent.atomic.AtomicReference

/** Receives the Application's lifecycle calls that LifecycleListenerRegistry dispatches. */
interface ApplicationLifecycleListener {
    fun onCreate(application: Application) {}

    fun onConfigurationChanged(newConfig: Configuration) {}
}

/** A linked package that hands the application lifecycle listeners. */
fun interface LifecycleListenerProvider {
    fun createApplicationLifecycleListeners(application: Application): List<ApplicationLifecycleListener>
}

/** The linked packages that provide lifecycle listeners; none of the app's libraries does yet. */
internal object LifecycleListenerProviders {
    val providers = AtomicReference<List<LifecycleListenerProvider>>(emptyList())
}
