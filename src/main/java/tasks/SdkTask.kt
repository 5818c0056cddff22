package tasks

/**
 * A job for an SDK instance's task queue. A sync task is queued at most once per tag at a time.
 */
class SdkTask(val tag: String, val isSync: Boolean, val block: () -> Unit)
