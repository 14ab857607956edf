/*
 * Feeds a RecyclerView with contact-history rows from a mutable list that the adapter can append
 * to or replace. Every row uses the single ItemView holder, whose bind fills the title, date and
 * icons from one RequestHistory and reports clicks to the optional listener by position. A null
 * items list behaves as empty: the count is 0, and both update methods skip the list change but
 * still refresh.
 */
package cca.mychaplain.ui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.extension.invisible
import cca.mychaplain.extension.visible
import cca.mychaplain.models.RequestHistory
import cca.mychaplain.ui.helpers.ContactMethod

import kotlinx.android.synthetic.main.item_history.view.*

class ConnectionHistoryAdapter(
        var activity: Activity,
        var items: MutableList<RequestHistory>?,
        private val listener: OnConnectionHistoryListener?
) : RecyclerView.Adapter<ConnectionHistoryAdapter.ViewHolder>() {

    // Appends and redraws the whole list; a null argument does nothing, not even a refresh.
    fun addItems(newItems: List<RequestHistory>?) {
        newItems?.let {
            items?.addAll(it)
            notifyDataSetChanged()
        }
    }

    // Replaces the contents in place, keeping the same list object, so anyone else holding that
    // list sees the change.
    fun reInitItems(newItems: List<RequestHistory>?) {
        newItems?.let {
            items?.clear()
            items?.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionHistoryAdapter.ViewHolder {
        return ItemView(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))
    }

    // The cast holds because onCreateViewHolder only ever creates ItemView.
    override fun onBindViewHolder(holder: ConnectionHistoryAdapter.ViewHolder, position: Int) {
        (holder as ItemView).bind(items?.get(position), this, listener)
    }

    abstract class ViewHolder(item_view: View) : RecyclerView.ViewHolder(item_view){
        abstract fun bind(item: RequestHistory?, adapter: ConnectionHistoryAdapter, listener: OnConnectionHistoryListener?)
    }

    interface OnConnectionHistoryListener {
        fun onItemSelect(position: Int)
    }

    class ItemView(item_view: View) : ConnectionHistoryAdapter.ViewHolder(item_view) {
        override fun bind(item: RequestHistory?, adapter: ConnectionHistoryAdapter, listener: OnConnectionHistoryListener?) {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it follows moves made after binding.
                listener?.onItemSelect(adapterPosition)
            }

            // The title is the contact method's toString; a null method leaves the title empty.
            itemView.title.text = item?.contactMethod?.toString()
            itemView.date.text = item?.createdDate

            // The right image appears only for rows that have a request type.
            if (item?.requestType != null) {
                itemView.image_right.visible()
            } else {
                itemView.image_right.invisible()
            }

            // Picks the left icon by contact method, e.g. Email gives ic_email.
            item?.contactMethod?.let {
                when(it) {
                    ContactMethod.Call -> {
                        itemView.image_left.setImageResource(R.drawable.ic_call)
                    }
                    ContactMethod.Text -> {
                        itemView.image_left.setImageResource(R.drawable.ic_text)
                    }
                    ContactMethod.Email -> {
                        itemView.image_left.setImageResource(R.drawable.ic_email)
                    }
                    ContactMethod.InPerson -> {
                        itemView.image_left.setImageResource(R.drawable.ic_personal)
                    }
                }
            }
        }
    }

}
