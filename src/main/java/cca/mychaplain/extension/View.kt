/*
 * Null-safe visibility setters that do nothing on a null view, plus a check of which fragment type
 * fills R.id.container.
 */
package cca.mychaplain.extension

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cca.mychaplain.R

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * Reified T makes the is-check work at runtime; a null manager or an empty container gives false.
 */
inline fun <reified T> isCurrentFragmentVisible(supportFragmentManager: FragmentManager?): Boolean {
    val fragment: Fragment? = supportFragmentManager?.findFragmentById(R.id.container)
    return fragment is T
}
