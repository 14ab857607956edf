/*
 * Asks for confirmation after a left swipe on a chat row, then deletes the chat or restores the
 * row.
 */
package cca.mychaplain.ui.fragments

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cca.mychaplain.extension.confirmAlert
import cca.mychaplain.ui.adapters.message.MessageSwipeToDeleteCallback

/**
 * A chat row swiped left is deleted after confirmation; "No" brings the row back.
 */
class SwipeHandler(private val fragment: MessageFragment, private val activity: FragmentActivity?) : MessageSwipeToDeleteCallback(activity) {
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Position and url are read when the swipe ends, before the dialog opens; an out-of-range
        // position gives a null url, which DeleteChatTask ignores.
        val position = viewHolder.adapterPosition
        val url = fragment.groupChannels.getOrNull(position)?.data?.url
        confirmAlert(activity, activity?.let { AlertDialog.Builder(it).create() }, "Delete?",
                "Are you sure you want to delete this chat?", {
            // On No, redraws the row in place, which undoes the swipe.
            fragment.sendBirdChatAdapter?.notifyItemChanged(position)
        }, {
            DeleteChatTask(fragment, url).run()
        }, "No", "Yes")
    }
}
