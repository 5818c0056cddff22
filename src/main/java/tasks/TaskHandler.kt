package tasks

/**
 * Hands jobs to an SDK instance's task queue: a task as it is, or a plain block as a task.
 */
class TaskHandler internal constructor(private val taskManager: TaskManager) {

    fun submit(task: SdkTask): Boolean = taskManager.addTask(task)

    fun execute(task: SdkTask): Boolean = taskManager.addTask(task)

    fun execute(block: () -> Unit): Boolean = taskManager.addTask(SdkTask("EXECUTE", false, block))
}
