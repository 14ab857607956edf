package cca.mychaplain.extension

import android.content.res.Resources

/**
 * dp to px and px to dp by the screen density (no Context needed).
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()
