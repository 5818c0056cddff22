/*
 * Names two modules: the SDK debugger and the remote config.
 */
package state

enum class ModuleType {
    SDK_DEBUGGER,
    REMOTE_CONFIG
}
