/*
 * Drops clicks that arrive less than defaultInterval milliseconds after the last accepted one,
 * timed with elapsedRealtime, and passes accepted clicks on to onSafeClick.
 */
package cca.mychaplain.extension

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private var defaultInterval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
