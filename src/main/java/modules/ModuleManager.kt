/*
 * Keeps one handler per class name, in registration order, and forwards initialisation and tracked
 * events to each. A later handler of an already registered class is ignored. Handlers are copied
 * under the lock and called outside it.
 */
package modules

import android.content.Context
import core.Event
import sdk.SdkInstance

internal object ModuleManager {
    private val handlers = LinkedHashMap<String, ModuleHandler>()

    fun register(handler: ModuleHandler) = synchronized(handlers) {
        handlers.putIfAbsent(handler.javaClass.name, handler)
    }

    fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        synchronized(handlers) { handlers.values.toList() }.forEach { it.initialiseModule(context, sdkInstance) }
    }

    /** Hands an event the SDK tracked to every module. */
    fun onEventTracked(context: Context, sdkInstance: SdkInstance, event: Event) {
        synchronized(handlers) { handlers.values.toList() }.forEach { it.onEventTracked(context, sdkInstance, event) }
    }
}
