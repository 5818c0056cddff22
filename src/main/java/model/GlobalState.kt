package model

/** Seconds: the delay between any two in-apps, the last time one was shown, and now. */
data class GlobalState(val globalDelay: Long, val lastShowTime: Long, val currentDeviceTime: Long)
