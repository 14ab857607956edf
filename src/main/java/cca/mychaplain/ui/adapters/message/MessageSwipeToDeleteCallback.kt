/*
 * Handles left swipes on chat list rows. Header and load-more holders cannot be swiped, and
 * chaplain and member item rows draw a background and a delete icon behind the row as it slides.
 * The slide is clamped, so the row stops once the exposed background reaches a width derived from
 * the icon width. The icon, its size and the paints are created once in the constructor and reused
 * every frame; what happens after a completed swipe is left to subclasses through onSwiped.
 */
package cca.mychaplain.ui.adapters.message

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.extension.toPx

/**
 * If context is null, the icon and its sizes are null: the sizes are then read as 0 below, and the
 * background is still drawn with no icon.
 */
abstract class MessageSwipeToDeleteCallback(context: Context?) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    private val deleteIcon: Drawable? = context?.let {
        ContextCompat.getDrawable(it, R.drawable.ic_delete_white)
    }
    private val intrinsicWidth = deleteIcon?.intrinsicWidth
    private val intrinsicHeight = deleteIcon?.intrinsicHeight
    private val background = ColorDrawable()
    private val backgroundColor = Color.parseColor("#FF393F")
    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Returning false here, with drag directions set to 0 in the constructor, means rows are never
     * reordered.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    /**
     * Returning 0 stops a swipe from starting on these holders; all others get the LEFT direction
     * given to the constructor.
     */
    override fun getSwipeDirs(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        if (viewHolder is SendBirdChatAdapter.ChaplainHeaderView ||
            viewHolder is SendBirdChatAdapter.MemberHeaderView ||
            viewHolder is SendBirdChatAdapter.LoadMoreItemView
        )
            return 0
        return super.getSwipeDirs(recyclerView, viewHolder)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Other holders are neither drawn nor passed to super, so ItemTouchHelper does not
        // translate them.
        if (viewHolder !is SendBirdChatAdapter.ChaplainItemView &&
            viewHolder !is SendBirdChatAdapter.MemberItemView
        ) return

        val itemView = viewHolder.itemView
        val itemHeight = itemView.bottom - itemView.top
        // A dX of 0 with no active touch means the row has settled back at rest after being
        // released or cancelled.
        val isCanceled = dX == 0f && !isCurrentlyActive

        if (isCanceled) {
            clearCanvas(
                c,
                itemView.right + dX,
                itemView.top.toFloat(),
                itemView.right.toFloat(),
                itemView.bottom.toFloat()
            )
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        // The icon is centred vertically and inset from the right by the same margin. For example,
        // with an item height of 100 and an icon of 48 by 48, the margin is 26 and the icon spans
        // from right minus 74 to right minus 26.
        val deleteIconTop = itemView.top + (itemHeight - (intrinsicHeight ?: 0)) / 2
        val deleteIconMargin = (itemHeight - (intrinsicHeight ?: 0)) / 2
        val deleteIconLeft = itemView.right - deleteIconMargin - (intrinsicWidth ?: 0)
        val deleteIconRight = itemView.right - deleteIconMargin
        val deleteIconBottom = deleteIconTop + (intrinsicHeight ?: 0)

        // The icon width passed through toPx sets the maximum width of exposed background.
        val horizontalCurveDiameter = (deleteIconRight - deleteIconLeft).toPx

        val calculatedRight = itemView.right + dX.toInt()
        // The background's left edge follows the row's moving right edge until it would pass right
        // minus horizontalCurveDiameter, where it stops.
        val backgroundLeft = if (calculatedRight < itemView.right - horizontalCurveDiameter) {
            itemView.right - horizontalCurveDiameter
        } else {
            calculatedRight
        }

        // Draw the red delete background
        background.color = backgroundColor
        background.setBounds(backgroundLeft, itemView.top, itemView.right, itemView.bottom)
        background.draw(c)

        // Draw the delete icon
        deleteIcon?.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
        deleteIcon?.draw(c)

        //swipe limit
        val swipeLimit = -1 * (itemView.right - backgroundLeft)
        // If toPx gives 144 and the user drags to a dX of -300, backgroundLeft is right minus 144,
        // swipeLimit is -144, and the row is drawn shifted only 144 pixels.
        super.onChildDraw(
            c,
            recyclerView,
            viewHolder,
            if (dX < swipeLimit) swipeLimit.toFloat() else dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }

    /**
     * The CLEAR xfermode erases the pixels in this rectangle rather than painting over them.
     */
    private fun clearCanvas(
        c: Canvas?,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
        c?.drawRect(left, top, right, bottom, clearPaint)
    }
}
