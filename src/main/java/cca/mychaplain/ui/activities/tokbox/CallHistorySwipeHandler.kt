package cca.mychaplain.ui.activities.tokbox

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.extension.confirmAlert
import cca.mychaplain.ui.adapters.message.HistorySwipeDeleteCallback

/**
 * Swipe-to-delete handler for call history
 */
class CallHistorySwipeHandler(
    /**
     * Call history activity
     */
    private val activity: CallHistoryActivity,
    /**
     * Context
     */
    context: Context
) : HistorySwipeDeleteCallback(context) {
    /**
     * When user swipes an item
     *
     * @param viewHolder item view holder
     * @param direction swipe direction
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only one confirmation dialog at a time: a swipe that arrives while the previous dialog
        // is still showing is ignored.
        if (activity.anyAlert != null){
            val alert = activity.anyAlert
            if (alert == null || alert.isShowing) return
        }
        val builder = AlertDialog.Builder(activity)
        val alert = builder.create()
        // The row stays swiped away until one button is chosen; "No" rebinds it at its position to
        // bring it back.
        confirmAlert(
            activity, alert, "Delete?", "Are you " +
            "sure you want to delete this item?", {
                // Bring item back to it's place when 'no' clicked
                activity.adapter?.notifyItemChanged(viewHolder.adapterPosition)
            }, {
                // Remove item when 'yes' clicked
                activity.deleteItemById(viewHolder.adapterPosition)
            },"No", "Yes")
        // Kept so the next swipe can check whether this dialog is still showing.
        activity.anyAlert = alert
    }
}
