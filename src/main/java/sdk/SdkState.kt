/*
 * Holds the remote config in force. It is volatile, so a replacement is seen across threads.
 */
package sdk

import remoteconfig.RemoteConfig

internal class SdkState(@Volatile var remoteConfig: RemoteConfig) {

    fun remoteConfig(): RemoteConfig = remoteConfig

    fun syncInterval(): Long = remoteConfig.syncInterval
}
