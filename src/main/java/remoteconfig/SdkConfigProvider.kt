package remoteconfig

import debugger.DebuggerConfig

internal object SdkConfigProvider {

    /** The config in force until one is read from disk or the server: enabled, synced hourly, debugger off. */
    fun create(): RemoteConfig = RemoteConfig(true, 3_600_000L, DebuggerConfig(3, false))
}
