package sync

/** IMMEDIATE: a sync asked for at once (a new identity); APP_OPEN: the sync once the SDK is up, within its interval. */
enum class SyncType {
    IMMEDIATE,
    APP_OPEN
}
