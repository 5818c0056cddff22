/*
 * The first thread to call checkOwnerThread becomes the owner, and calls from any other thread
 * then fail Preconditions.checkState.
 */
package app.support

import app.assertions.Preconditions

internal class ThreadChecker {
    private var ownerThread: Thread? = null

    fun checkOwnerThread() {
        val currentOwnerThread = Thread.currentThread()
        if (ownerThread == null) {
            ownerThread = currentOwnerThread
        }
        Preconditions.checkState(ownerThread == currentOwnerThread)
    }
}
