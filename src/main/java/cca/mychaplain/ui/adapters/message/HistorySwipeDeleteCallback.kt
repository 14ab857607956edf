/*
 * Draws a swipe-to-delete background for RecyclerView rows moved by ItemTouchHelper. Rows only
 * slide left and never drag, and the load-more row of the call history list does not slide. While
 * a row moves left, the uncovered strip is painted first and the base class then draws the row;
 * onSwiped is left to subclasses.
 */
package cca.mychaplain.ui.adapters.message

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.ui.adapters.HistoryOfCallAdapter

/**
 * Left swipe on a call history row, over a red background with the delete icon; the load-more row
 * does not swipe. Subclasses supply onSwiped.
 */
abstract class HistorySwipeDeleteCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    /**
     * Nullable; without the drawable only the background is drawn.
     */
    private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white)
    private val background = ColorDrawable(Color.parseColor("#FF393F"))

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    /**
     * Returning 0 turns swiping off for LoadView holders; other rows keep the left direction given
     * to the constructor.
     */
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder is HistoryOfCallAdapter.LoadView) 0 else super.getSwipeDirs(recyclerView, viewHolder)

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        if (dX < 0) {
            // The strip starts at the right edge and widens with the swipe: a dX of -120 paints
            // the last 120 pixels of the row.
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            background.draw(c)
            deleteIcon?.let {
                // The same margin is used vertically and from the right edge, so the icon is
                // centred in a square at the row's end: a 100 px row with a 24 px icon gives a
                // margin of 38.
                val margin = (itemView.height - it.intrinsicHeight) / 2
                val top = itemView.top + margin
                it.setBounds(itemView.right - margin - it.intrinsicWidth, top, itemView.right - margin, top + it.intrinsicHeight)
                it.draw(c)
            }
        }
        // Called last so the moved row is drawn over the background.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
