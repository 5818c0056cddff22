/*
 * Gives a Handler on the main looper, building a new one on each call.
 */
package global

import android.os.Handler
import android.os.Looper

internal object ThreadHandler {
    fun mainHandler(): Handler = Handler(Looper.getMainLooper())
}
