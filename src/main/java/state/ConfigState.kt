package state

/**
 * The SDK debugger's stored state: log level, whether it is on, and until when (ms, -1: no end).
 */
internal class ConfigState(val logLevel: Int, val isEnabled: Boolean, val expiryTime: Long) {

    fun isDebuggerEnabled(): Boolean = isEnabled
}
