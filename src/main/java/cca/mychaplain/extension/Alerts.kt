/*
 * Shows a confirmation dialog with a custom layout inside an AlertDialog that the caller supplies.
 * configAlert inflates the layout, installs it as the dialog view and clears the window
 * background. confirmAlert fills in the texts and wires up the two buttons. Each callback runs
 * from the dismiss listener, so it runs only after the dialog has closed. A null activity or
 * dialog turns each step into a no-op.
 */
package cca.mychaplain.extension

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cca.mychaplain.R

fun confirmAlert(
    activity: Activity?,
    alertDialog: AlertDialog?,
    title: String? = null, body: String? = null,
    confirmAction: () -> Unit = {}, cancelAction: () -> Unit = {},
    positiveButtonText: String = "Yes"
, negativeButtonText: String = "No"
) {
    // Replaces the dialog's view on every call, so one AlertDialog can be reused for different
    // prompts.
    val alertLayout = configAlert(activity, alertDialog, R.layout.alert_confirm)

    alertLayout?.findViewById<TextView>(R.id.alertBodyText)?.text = body

    alertLayout?.findViewById<TextView>(R.id.alertBodyTitle)?.let {
        // A null or empty title hides the whole title row instead of leaving a blank header.
        if (title.isNullOrEmpty())
            alertLayout.findViewById<RelativeLayout>(R.id.title_layout).gone()
        else
            it.text = title
    }

    alertLayout?.findViewById<Button>(R.id.ok_button)?.let {
        it.text = positiveButtonText
        it.setOnClickListener {
            // The listener is set at click time, so the button pressed decides which action runs
            // once the dismissal finishes.
            alertDialog?.setOnDismissListener(DialogInterface.OnDismissListener { confirmAction() })
            alertDialog?.dismiss()
        }
    }

    alertLayout?.findViewById<Button>(R.id.cancel_button)?.let {
        it.text = negativeButtonText
        it.setOnClickListener {
            alertDialog?.setOnDismissListener(DialogInterface.OnDismissListener { cancelAction() })
            alertDialog?.dismiss()
        }
    }

    // Touches outside the dialog are ignored, but the back key can still close it because
    // configAlert sets it cancelable. That path sets no listener here.
    alertDialog?.setCanceledOnTouchOutside(false)
    alertDialog?.show()
}

private fun configAlert(activity: Activity?, alertDialog: AlertDialog?, layout: Int): View? {
    val inflater = activity?.layoutInflater
    // Inflated with no parent, so the root layout params from the XML are not applied.
    val alert = inflater?.inflate(layout, null)

    alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    alertDialog?.setView(alert)
    alertDialog?.setCancelable(true)

    return alert
}
