/*
 * Feeds a RecyclerView with contacts whose rows may also carry a letter header and a divider, as
 * flagged on each ContactsViewModel. bind shows or hides those parts, picks a row height and
 * vertical alignment from the two flags, loads the avatar with Glide and sends row taps to the
 * listener as video-call requests. items is a plain var with no update method, and assigning it
 * does not notify the adapter.
 */
package cca.mychaplain.ui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.extension.toPx
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.invisible
import cca.mychaplain.extension.visible
import cca.mychaplain.models.MyContactResponse.ContactsViewModel
import cca.mychaplain.networking.ServiceGenerator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_contacts.view.*

class ContactAdapter(
        var activity: Activity,
        var items: List<ContactsViewModel>?,
        private val listener: OnContactListener?
) : RecyclerView.Adapter<ContactAdapter.ViewHolder>() {

    override fun getItemCount(): Int = items?.size ?: 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactAdapter.ViewHolder {
        return ItemView(LayoutInflater.from(parent.context).inflate(R.layout.item_contacts, parent, false))
    }

    // ItemView is the only holder type created, so the cast holds; a null items list never reaches
    // here because the count is then 0.
    override fun onBindViewHolder(holder: ContactAdapter.ViewHolder, position: Int) {
        (holder as ItemView).bind(items?.get(position), this, listener)
    }

    abstract class ViewHolder(item_view: View) : RecyclerView.ViewHolder(item_view){
        abstract fun bind(item: ContactsViewModel?, adapter: ContactAdapter, listener: OnContactListener?)
    }

    interface OnContactListener {
        fun onVideoCallClick(position: Int)
    }

    class ItemView(item_view: View) : ContactAdapter.ViewHolder(item_view) {
        override fun bind(item: ContactsViewModel?, adapter: ContactAdapter, listener: OnContactListener?) {
            // item is non-null inside this branch, so letter needs no safe call.
            if (item?.isLetterView == true) {
                itemView.letter_text_view.visible()
                itemView.letter_text_view.text = item.letter
            } else {
                itemView.letter_text_view.invisible()
            }

            if (item?.isDividerView == true) {
                itemView.divider.visible()
            } else {
                itemView.divider.gone()
            }


            // These params are mutated and reassigned on every bind, and a recycled row keeps its
            // earlier rules, so each branch removes the alignment it does not want. Example: a row
            // last bound as letter-only has ALIGN_PARENT_BOTTOM; when it is rebound as a plain
            // row, removeRule drops that rule and only ALIGN_PARENT_TOP remains.
            val params = (itemView.item_view.layoutParams as RelativeLayout.LayoutParams)
            // Header plus divider gives the tallest row, 90.toPx, with item_view held to both top
            // and bottom.
            if (item?.isDividerView == true && item.isLetterView) {
                itemView.parent_item_view.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90.toPx)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                itemView.item_view.layoutParams = params
            } else if (item?.isDividerView == true){
                itemView.parent_item_view.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 75.toPx)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                itemView.item_view.layoutParams = params
            } else if (item?.isLetterView == true){
                itemView.parent_item_view.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 75.toPx)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                itemView.item_view.layoutParams = params
            } else {
                itemView.parent_item_view.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60.toPx)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                itemView.item_view.layoutParams = params
            }


            if (item?.imageUrl.isNullOrEmpty()) {
                // The load of the row's earlier contact may still be pending.
                Glide.with(itemView.item_view.context).clear(itemView.user_image)
                itemView.user_image.setImageResource(R.drawable.default_avatar)
            } else {
                // into replaces any request already bound to user_image; ic_user shows while
                // loading and if loading fails.
                Glide.with(itemView.item_view.context)
                        .load(ServiceGenerator.serviceUrl(item?.imageUrl))
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_user).error(R.drawable.ic_user))
                        .into(itemView.user_image)
            }
            itemView.full_name.text = item?.fullName

            itemView.call_icon.setImageResource(R.drawable.ic_videocam)
            // The whole row, not only call_icon, triggers onVideoCallClick with the position at
            // tap time.
            itemView.parent_item_view.setOnClickListener {
                listener?.onVideoCallClick(adapterPosition)
            }
        }
    }

}
