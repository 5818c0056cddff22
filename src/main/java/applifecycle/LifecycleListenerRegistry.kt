package applifecycle

import android.app.Application
import android.content.res.Configuration
import android.support.v4.media.session.b_2

internal object LifecycleListenerRegistry {

    /**
     * This holds the first non-null result. An empty list also counts, so providers are queried
     * once.
     */
    private var listeners: List<Any>? = null

    private fun loadListeners(application: Application): List<Any> {
        // After the first call, later application arguments do not affect the list.
        return listeners ?: LifecycleListenerProviders.providers.get()
            .flatMap { it.createApplicationLifecycleListeners(application) }
            .also { listeners = it }
    }

    @JvmStatic
    fun dispatchOnCreate(application: Application) {
        loadListeners(application).forEach {
            b_2.a(it)
            // listeners cannot be dispatched; any entry ends in a NullPointerException
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun dispatchConfigurationChanged(
        application: Application,
        newConfig: Configuration
    ) {
        loadListeners(application).forEach {
            b_2.a(it)
            // listeners cannot be dispatched; any entry ends in a NullPointerException
            throw NullPointerException()
        }
    }
}
