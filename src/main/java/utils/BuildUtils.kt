package utils

import global.SdkInfoProvider

/** Whether the host app is a debug build, as read when the SDK initialised. */
internal fun isDebugBuild(): Boolean = SdkInfoProvider.sdkInfo?.isDebugBuild ?: false
