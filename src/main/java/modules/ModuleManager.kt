package modules

import android.content.Context
import sdk.SdkInstance

internal object ModuleManager {
    private val handlers = LinkedHashMap<String, ModuleHandler>()

    fun register(handler: ModuleHandler) = synchronized(handlers) {
        handlers.putIfAbsent(handler.javaClass.name, handler)
    }

    fun initialiseModule(context: Context, sdkInstance: SdkInstance) {
        synchronized(handlers) { handlers.values.toList() }.forEach { it.initialiseModule(context, sdkInstance) }
    }
}
