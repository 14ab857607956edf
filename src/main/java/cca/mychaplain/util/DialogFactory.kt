/*
 * Builds AlertDialogs for common cases through companion functions. Each returns a Dialog that is
 * not yet shown, so the caller decides when to call show(). The list variants pass a tapped item's
 * index to the given listener, the error variants offer only an OK button that dismisses, and the
 * settings variant sends the user to this app's system details page.
 */
package cca.mychaplain.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import cca.mychaplain.R

class DialogFactory {
    companion object {

        /**
         * setItems passes the tapped index as the listener's which argument and dismisses the
         * dialog after the tap. This variant has no buttons.
         */
        fun createListDialog(context: Context, @StringRes title: Int, items: Array<String>,
                             listener: DialogInterface.OnClickListener): Dialog {
            return AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(items, listener)
                    .create()
        }

        /**
         * Same as createListDialog, plus a Cancel button whose null listener only dismisses.
         */
        fun createListDialogWithCancel(context: Context, @StringRes title: Int, items: Array<String>,
                                       listener: DialogInterface.OnClickListener): Dialog {
            return AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(items, listener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
        }

        /**
         * Takes a string resource for the message under the fixed error title.
         * createSimpleOkErrorDialog takes ready text and a caller-chosen title instead.
         */
        fun createGenericErrorDialog(context: Context, @StringRes message: Int): Dialog {
            return AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_error)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
        }

        fun createSimpleOkErrorDialog(context: Context, title: String, message: String): Dialog {
            return AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
        }

        /**
         * For a permission the system will not ask for again: the positive button opens this
         * app's page in the system settings.
         */
        fun createSettingDialog(context: Context, @StringRes title: Int, @StringRes message: Int): Dialog {
            return AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_action_settings) { _, _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.packageName, null))
                        context.startActivity(intent)
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
        }
    }
}
