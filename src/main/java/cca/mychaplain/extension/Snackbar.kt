/*
 * Shows long-duration snackbars pinned to the bottom: green for success, with "Success" as the
 * default text, and red for errors. The error snackbar defaults to empty text and is skipped when
 * the view is null. Both build their snackbar and hand it to snackBarSetup, which positions and
 * shows it.
 */
package cca.mychaplain.extension

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import cca.mychaplain.R
import com.google.android.material.snackbar.Snackbar

fun showSuccessSnack(parentView: View, text: String? = null) {
    val successSnackbar = Snackbar.make(parentView, text ?: "Success", Snackbar.LENGTH_LONG)
    with(successSnackbar) {
        val view = this.view
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.green))
        snackBarSetup(view, this)
    }
}

fun showErrorSnack(parentView: View?, text: String? = null) {
    if (parentView != null) {
        val errorSnackbar = Snackbar.make(parentView, text ?: "", Snackbar.LENGTH_LONG)
        with(errorSnackbar) {
            val view = this.view
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.redActive))
            snackBarSetup(view, this)
        }
    }
}

private fun snackBarSetup(view: View, snack: Snackbar) {
    // The cast requires the snackbar's container to give it FrameLayout.LayoutParams; any other
    // params type throws ClassCastException.
    val params = view.layoutParams as FrameLayout.LayoutParams
    params.gravity = Gravity.BOTTOM
    view.layoutParams = params
    snack.show()
}
