/*
 * Builds the lifecycle listeners from the registered providers once, then forwards application
 * create and configuration-change events to each listener in list order.
 */
package applifecycle

import android.app.Application
import android.content.res.Configuration

internal object LifecycleListenerRegistry {

    private var listeners: List<ApplicationLifecycleListener>? = null

    /**
     * Only the first call uses its application argument; later calls return the cached list, even
     * when that list is empty.
     */
    private fun loadListeners(application: Application): List<ApplicationLifecycleListener> {
        return listeners ?: LifecycleListenerProviders.providers.get()
            .flatMap { it.createApplicationLifecycleListeners(application) }
            .also { listeners = it }
    }

    @JvmStatic
    fun dispatchOnCreate(application: Application) {
        loadListeners(application).forEach { it.onCreate(application) }
    }

    @JvmStatic
    fun dispatchConfigurationChanged(
        application: Application,
        newConfig: Configuration
    ) {
        loadListeners(application).forEach { it.onConfigurationChanged(newConfig) }
    }
}
