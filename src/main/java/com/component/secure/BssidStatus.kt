package com.component.secure

/**
 * Status values stored in place of a BSSID when none could be read, and the code of a failed
 * device-context call (the part before '|' in an error token's "er").
 */
enum class BssidStatus {
    SHARED_PREFS_EMPTY_VALUE,
    BSSID_LOADER_WRONG_SDK_LEVEL,
    ACCESS_NETWORK_STATE_PERMISSION_NOT_GRANTED,
    ACCESS_FINE_LOCATION_PERMISSION_NOT_GRANTED,
    WIFI_INFO_NO_BSSID,
    DEVICE_CONTEXT_EXCEPTION;

    val code: String
        get() = name
}
