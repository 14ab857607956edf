/*
 * Installs a SafeClickListener with its default 1000 ms gap, so taps repeated within a second are
 * ignored.
 */
@file:JvmName("SafeClickListenerKt")

package cca.mychaplain.extension

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener { onSafeClick(it) }
    setOnClickListener(safeClickListener)
}
