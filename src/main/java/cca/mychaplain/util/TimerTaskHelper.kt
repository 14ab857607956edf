package cca.mychaplain.util

import android.os.Handler
import android.os.Looper

/**
 * Runs one task on the main thread after a delay; scheduling again replaces the pending task
 * (a debounce for search fields).
 */
class TimerTaskHelper {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun schedule(delayMillis: Long, task: () -> Unit) {
        cancel()
        val runnable = Runnable {
            pending = null
            task()
        }
        pending = runnable
        handler.postDelayed(runnable, delayMillis)
    }

    fun cancel() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
