package core

import android.content.Context
import events.EventAttributes
import modules.ModuleManager
import sdk.SdkInstance

/**
 * Tracks the app's events for an SDK instance: each one is handed to the SDK's modules.
 */
internal class EventController(private val sdkInstance: SdkInstance) {

    fun trackEvent(context: Context, eventName: String, attributes: EventAttributes) {
        val event = Event(eventName, attributes.attributes)
        sdkInstance.logger.d { "Core_EventController trackEvent() : $event" }
        ModuleManager.onEventTracked(context, sdkInstance, event)
    }
}
