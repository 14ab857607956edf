/*
 * Opens a confirmation dialog; Yes calls the fragment's deleteAllChats and No does nothing.
 */
package cca.mychaplain.ui.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog
import cca.mychaplain.extension.confirmAlert

/**
 * Asks before deleting all listed chats.
 */
class DeleteAllChatsClickListener(private val fragment: MessageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // No dialog while the fragment is detached.
        val activity = fragment.activity ?: return
        confirmAlert(activity, AlertDialog.Builder(activity).create(), "Delete?",
                "Are you sure you want to delete all chats?", {}, { fragment.deleteAllChats() }, "No", "Yes")
    }
}
