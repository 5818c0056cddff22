/*
 * Exposes inbox operations to JavaScript by forwarding each bridge call and its string payload
 * unchanged to a single InboxBridgeHandler created with the application context. The module's name
 * also comes from that handler.
 */
package com.moengage.react.inbox

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import inboxbridge.InboxBridgeHandler

class MoEReactInbox(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val bridgeHandler = InboxBridgeHandler(
        reactContext.applicationContext
    )

    override fun getName(): String = bridgeHandler.getModuleName()

    /**
     * This method and getUnClickedCount pass the promise along, so the handler is responsible for
     * settling it.
     */
    @ReactMethod
    fun fetchAllMessages(payload: String, promise: Promise) {
        bridgeHandler.fetchAllMessages(payload, promise)
    }

    /**
     * No promise is taken here, so JavaScript gets no result or error back from this call.
     */
    @ReactMethod
    fun trackMessageClicked(payload: String) {
        bridgeHandler.trackMessageClicked(payload)
    }

    @ReactMethod
    fun deleteMessage(payload: String) {
        bridgeHandler.deleteMessage(payload)
    }

    @ReactMethod
    fun getUnClickedCount(payload: String, promise: Promise) {
        bridgeHandler.getUnClickedCount(payload, promise)
    }
}
