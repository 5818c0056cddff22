// Stand-in for MoEngage core's config helpers (com.moengage.core.internal.logger): JSON encoding
// of a config for the logs, and whether the stored debugger state is in force.
package com.moengage.core.internal.logger

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import state.ConfigState

internal object LoggerUtils {

    fun <T> encodeToJsonString(serializer: KSerializer<T>, value: T): String = Json.encodeToString(serializer, value)

    /** The stored debugger state applies while it is enabled and, outside debug builds, not expired. */
    fun isDebuggerStateActive(configState: ConfigState, isDebugBuild: Boolean): Boolean =
        configState.isDebuggerEnabled() && (isDebugBuild || configState.expiryTime > System.currentTimeMillis())
}
