package cca.mychaplain.ui.adapters

import android.app.Activity
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.invisible
import cca.mychaplain.extension.setSafeOnClickListener
import cca.mychaplain.extension.visible
import cca.mychaplain.services.Pref
import cca.mychaplain.ui.fragments.MoreFragment

import kotlinx.android.synthetic.main.item_basic_view.view.*
import kotlinx.android.synthetic.main.item_footer_view.view.*

import java.util.Calendar

class MoreMenuAdapter(
        var activity: Activity,
        var items: MutableList<MoreFragment.MenuClass>?,
        private val listener: OnMenuListener?
) : RecyclerView.Adapter<MoreMenuAdapter.ViewHolder>() {
    companion object {
        const val BASIC_VIEW = 0
        const val FOOTER_VIEW = 1
    }

    override fun getItemViewType(position: Int): Int {
        // A null item or a null flag gives a normal row.
        return if (items?.get(position)?.isFooterView == true) FOOTER_VIEW else BASIC_VIEW
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        // Any type other than FOOTER_VIEW gets the normal menu layout.
        if (viewType != FOOTER_VIEW) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_basic_view, parent, false)
            viewHolder = BasicView(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_footer_view, parent, false)
            viewHolder = FooterView(v)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is FooterView) {
            holder.bind(items?.get(position), this, listener)
        } else {
            (holder as BasicView).bind(items?.get(position), this, listener)
        }
    }

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each row kind must bind its own layout.
         */
        abstract fun bind(item: MoreFragment.MenuClass?, adapter: MoreMenuAdapter, listener: OnMenuListener?)
    }

    class BasicView(itemView: View) : ViewHolder(itemView) {
        override fun bind(item: MoreFragment.MenuClass?, adapter: MoreMenuAdapter, listener: OnMenuListener?) {
            itemView.item_text.text = item?.itemText
            // The icon is set only when the item has one.
            item?.icon?.let {
                itemView.item_icon.setImageResource(it)
                // SRC_IN paints gray over the icon's visible pixels and keeps its shape.
                itemView.item_icon.setColorFilter(
                        ContextCompat.getColor(itemView.context, R.color.gray),
                        PorterDuff.Mode.SRC_IN)
            }

            // With the title layout on, an empty title stays invisible and still takes up space;
            // with it off, the title is gone and takes no space.
            if (item?.showTitleLayout == true) {
                if (item.titleText.isNullOrEmpty()) {
                    itemView.title_view.invisible()
                } else {
                    itemView.title_view.visible()
                    itemView.title?.let {
                        it.text = item.titleText
                    }
                }
            } else {
                itemView.title_view.gone()
            }

            // The badge appears only for the call history entry with a positive count; for
            // example, a count of 3 shows "3", and a count of 0 hides it.
            if (item?.type == MoreFragment.MenuType.CallHistory && Pref.notificationCount > 0) {
                itemView.notification_counter_view.visible()
                itemView.notification_counter_value.text = "${Pref.notificationCount}"
            } else {
                itemView.notification_counter_view.gone()
            }

            // The tap is attached to item_view, not to the whole row, and the bound item is sent
            // back unchanged.
            itemView.item_view.setOnClickListener {
                listener?.onBasicItemClick(item)
            }
        }
    }

    class FooterView(itemView: View) : ViewHolder(itemView) {
        override fun bind(item: MoreFragment.MenuClass?, adapter: MoreMenuAdapter, listener: OnMenuListener?) {

            itemView.run {
                // The year is read from the device clock each time the footer binds.
                val copyright = "Copyright "+ Calendar.getInstance().get(Calendar.YEAR) +" Sample Ministry Group"
                textview_copyright.text = copyright
                textview_version.text = "Version 2.3.3"

                // The footer's item is not used; these links only forward taps to the listener.
                textview_privacy.setSafeOnClickListener { listener?.onPrivacyInteraction() }
                textview_terms.setSafeOnClickListener { listener?.onTermsInteraction() }
            }
        }
    }

    interface OnMenuListener {
        fun onBasicItemClick(item: MoreFragment.MenuClass?)
        fun onPrivacyInteraction()
        fun onTermsInteraction()
    }
}
