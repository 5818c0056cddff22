package tasks

import com.moengage.core.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * Runs an SDK instance's tasks one after the other on a background thread, in the order added.
 */
class TaskManager internal constructor(private val logger: Logger) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "MoEngageTasks").apply { isDaemon = true } }
    private val queuedSyncTags = mutableSetOf<String>()

    /** Queues the task; false when a sync task with the same tag is still queued or running. */
    fun addTask(task: SdkTask): Boolean {
        if (task.isSync) {
            synchronized(queuedSyncTags) {
                if (!queuedSyncTags.add(task.tag)) {
                    logger.d(3) { "Core_TaskManager addTask() : ${task.tag} already queued" }
                    return false
                }
            }
        }
        executor.execute {
            try {
                task.block()
            } catch (throwable: Throwable) {
                logger.d(1, throwable) { "Core_TaskManager addTask() : ${task.tag} failed" }
            } finally {
                if (task.isSync) synchronized(queuedSyncTags) { queuedSyncTags.remove(task.tag) }
            }
        }
        return true
    }

    /** Runs the block once every task queued before it has finished. */
    fun addCompletion(block: () -> Unit) {
        addTask(SdkTask("COMPLETION", false, block))
    }
}
