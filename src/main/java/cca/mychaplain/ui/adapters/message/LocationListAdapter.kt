/*
 * Shows a checkable list of locations in a RecyclerView. Each LocationClass's type picks one of
 * four row holders, and all four inflate the same item layout. Action rows show a label and a
 * select-all or deselect-all button, and item rows show the location name and a checkbox. Taps
 * never change the list or a checkbox here; they only call the LocationListListener, and rows
 * change only when reAddItems supplies a new list and every row is rebound.
 */
package cca.mychaplain.ui.adapters.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.toPx
import cca.mychaplain.extension.visible
import cca.mychaplain.models.LocationClass
import cca.mychaplain.util.LocationListType

import kotlinx.android.synthetic.main.item_location_view.view.*

class LocationListAdapter(
    private var locationList: List<LocationClass>?,
    var listener: LocationListListener?
) : RecyclerView.Adapter<LocationListAdapter.ViewHolder>() {

    // Callbacks for row taps. The position passed is the holder's adapterPosition at tap time,
    // which RecyclerView reports as NO_POSITION while a row is being removed.
    interface LocationListListener {
        fun onItemDeselectAll()
        fun onItemSelectAll()
        fun onItemDeselect(item: LocationClass?, position: Int)
        fun onItemSelect(item: LocationClass?, position: Int)
    }

    // View-type codes returned by getItemViewType and switched on in onCreateViewHolder, so the
    // two must stay in step; any unmatched code falls through to SelectItemView.
    companion object {
        const val TYPE_DESELECT_ACTION_VIEW = 0
        const val TYPE_DESELECT_ITEM_VIEW = 1
        const val TYPE_SELECT_ACTION_VIEW = 2
        const val TYPE_SELECT_VIEW = 3
    }

    // Common base so onBindViewHolder can bind every row with the same three arguments; none of
    // the four subclasses reads the adapter argument.
    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(
            item: LocationClass?,
            adapter: LocationListAdapter,
            listener: LocationListListener?
        )
    }

    // A null list counts as empty, so getItemViewType and onBindViewHolder are never reached with
    // a null list.
    override fun getItemCount(): Int {
        return locationList?.size ?: 0
    }

    // A null type, or any type not listed, maps to TYPE_SELECT_VIEW, so plain selectable rows are
    // the default.
    override fun getItemViewType(position: Int): Int {
        when (locationList?.get(position)?.type) {
            LocationListType.DeselectActionView -> return TYPE_DESELECT_ACTION_VIEW
            LocationListType.DeselectItemView -> return TYPE_DESELECT_ITEM_VIEW
            LocationListType.SelectActionView -> return TYPE_SELECT_ACTION_VIEW
            else -> return TYPE_SELECT_VIEW
        }
    }

    // Each branch inflates the same layout; the holder's bind then decides whether action_view or
    // item_view is visible.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            TYPE_DESELECT_ACTION_VIEW -> DeselectActionView(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_location_view, parent, false
                )
            )
            TYPE_DESELECT_ITEM_VIEW -> DeselectItemView(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_location_view, parent, false
                )
            )
            TYPE_SELECT_ACTION_VIEW -> SelectActionView(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_location_view, parent, false
                )
            )
            else -> SelectItemView(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_location_view, parent, false
                )
            )
        }

    // Each branch makes the same abstract bind call, so the when only dispatches by holder class.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is DeselectActionView -> holder.bind(
                locationList?.get(position), this, listener
            )
            is DeselectItemView -> holder.bind(
                locationList?.get(position), this, listener
            )
            is SelectActionView -> holder.bind(
                locationList?.get(position), this, listener
            )
            else -> (holder as SelectItemView).bind(
                locationList?.get(position),
                this, listener
            )
        }
    }

    // Copies the given elements into a new mutable list, so later changes to the caller's list do
    // not reach the adapter. A null argument gives an empty list rather than null, and
    // notifyDataSetChanged rebinds every row without per-item animations.
    fun reAddItems(items: List<LocationClass>?) {
        val list = mutableListOf<LocationClass>()
        locationList = list
        items?.let {
            list.addAll(it)
        }
        notifyDataSetChanged()
    }

    // Header row above the selected locations; it ignores item, and its button reports
    // onItemDeselectAll.
    class DeselectActionView(itemView: View) : ViewHolder(itemView) {
        override fun bind(
            item: LocationClass?,
            adapter: LocationListAdapter,
            listener: LocationListAdapter.LocationListListener?
        ) {

            itemView.apply {
                action_view.visible()
                item_view.gone()

                action_label.text = "Selected"
                action_button.text = "Deselected All"

                // The click listener is set again on every bind, so a recycled view never keeps
                // the callback from the row it showed before.
                action_button.setOnClickListener {
                    listener?.onItemDeselectAll()
                }
            }
        }
    }

    class SelectActionView(itemView: View) : ViewHolder(itemView) {
        override fun bind(
            item: LocationClass?,
            adapter: LocationListAdapter,
            listener: LocationListAdapter.LocationListListener?
        ) {

            itemView.apply {
                action_view.visible()
                item_view.gone()

                action_label.text = "All"
                action_button.text = "Select All"

                action_button.setOnClickListener {
                    listener?.onItemSelectAll()
                }
            }
        }
    }

    // Row for an already selected location: the checkbox is always ticked whatever item.isChecked
    // holds, and a tap always reports a deselect.
    class DeselectItemView(itemView: View) : ViewHolder(itemView) {
        override fun bind(
            item: LocationClass?,
            adapter: LocationListAdapter,
            listener: LocationListAdapter.LocationListListener?
        ) {

            itemView.apply {
                action_view.gone()
                item_view.visible()
                val params = item_view_divider.layoutParams as ViewGroup.MarginLayoutParams

                // The last selected row gets a divider starting at the left edge and a height of
                // 75; other rows get a divider indented by 15 and a height of 50. Both branches
                // set both values because a recycled holder keeps the previous row's params.
                if (item?.isLastDeselectItemView == true) {
                    params.leftMargin = 0
                    parent_view.layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 75.toPx)
                } else {
                    val horizontalMargin = 15.toPx
                    params.leftMargin = horizontalMargin
                    parent_view.layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50.toPx)
                }
                item_view_divider.layoutParams = params
                location_name.text = item?.name
                check_box.isChecked = true
                parent_view.setOnClickListener {
                    listener?.onItemDeselect(item, adapterPosition)
                }
            }
        }
    }

    // Row in the full list. The tap branch uses the isChecked value captured at bind time and does
    // not update the checkbox itself; the new state appears only after the row is rebound.
    class SelectItemView(itemView: View) : ViewHolder(itemView) {
        override fun bind(
            item: LocationClass?,
            adapter: LocationListAdapter,
            listener: LocationListAdapter.LocationListListener?
        ) {

            itemView.apply {
                action_view.gone()
                item_view.visible()
                location_name.text = item?.name
                check_box.isChecked = item?.isChecked == true
                parent_view.setOnClickListener {
                    // A null item or a null isChecked counts as unchecked, so the tap calls
                    // onItemSelect.
                    if (item?.isChecked == true)
                        listener?.onItemDeselect(item, adapterPosition)
                    else
                        listener?.onItemSelect(item, adapterPosition)
                }
            }
        }
    }
}
