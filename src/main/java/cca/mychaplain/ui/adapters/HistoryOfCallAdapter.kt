/*
 * Shows a list of past calls, where each row is either a call entry or a "load more" row, chosen
 * by the item's canLoadMore flag. getItemViewType picks the row kind, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder hands the item to that holder's bind. A call row shows
 * the direction icon, the other party's name and picture (compared against the current user loaded
 * once at construction), and the call time. Taps go to OnHistoryCallClick: call rows report their
 * position, load rows report the item's loadMoreId.
 */
package cca.mychaplain.ui.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.models.HistoryOfCallResponse
import cca.mychaplain.models.User
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.util.HistoryCallType

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_call_history_basic_view.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryOfCallAdapter(var activity: Activity, var items: MutableList<HistoryOfCallResponse.HistoryOfCallResponseViewModel>?,
                           val listener: OnHistoryCallClick?)
    : RecyclerView.Adapter<HistoryOfCallAdapter.ViewHolder>() {
    companion object {
        const val BASIC_VIEW = 0
        const val LOAD_VIEW = 1
    }

    /**
     * Read once when the adapter is built; every call row compares the item's callerId with this
     * user's id to decide whose name and picture to show.
     */
    private val user: User = UserRepository().getUser()

    override fun getItemViewType(position: Int): Int {
        // A null item or a null canLoadMore both count as false, so the row is treated as a normal
        // call entry.
        return if (items?.get(position)?.canLoadMore == true) {
            LOAD_VIEW
        } else {
            BASIC_VIEW
        }
    }

    override fun getItemCount(): Int {
        // A null list is shown as empty rather than failing.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        // Any view type other than BASIC_VIEW gets the load-more layout.
        if (viewType != BASIC_VIEW) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_call_history_load_view, parent, false)
            viewHolder = LoadView(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_call_history_basic_view, parent, false)
            viewHolder = BasicView(v)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder's class was fixed by onCreateViewHolder from getItemViewType, so this check
        // matches the item's row kind.
        if (holder is LoadView) {
            holder.bind(items?.get(position), this, listener)
        } else {
            (holder as BasicView).bind(items?.get(position), this, listener)
        }
    }

    fun clear() {
        // Empties the same list object the caller passed in, so the caller's reference is emptied
        // too.
        items?.clear()
        notifyDataSetChanged()
    }

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The default does nothing; each subclass binds its own layout.
         */
        open fun bind(item: HistoryOfCallResponse.HistoryOfCallResponseViewModel?, adapter: HistoryOfCallAdapter,
                      listener: OnHistoryCallClick?) {
        }
    }

    class LoadView(itemView: View) : ViewHolder(itemView) {
        override fun bind(item: HistoryOfCallResponse.HistoryOfCallResponseViewModel?, adapter: HistoryOfCallAdapter,
                          listener: OnHistoryCallClick?) {
            itemView.setOnClickListener {
                // The item's loadMoreId is passed on as the listener's lastItemId.
                listener?.onLoadMoreClick(item?.loadMoreId)
            }
        }
    }

    class BasicView(itemView: View) : ViewHolder(itemView) {
        override fun bind(item: HistoryOfCallResponse.HistoryOfCallResponseViewModel?, adapter: HistoryOfCallAdapter,
                          listener: OnHistoryCallClick?) {
            itemView.run {
                // Only the two accepted directions get arrow icons; every other or null callType
                // shows the closed-call icon.
                when (item?.callType) {
                   HistoryCallType.AcceptedIncome.value ->  call_type.setImageResource(R.drawable.ic_call_received)
                    HistoryCallType.AcceptedOutgoing.value ->  call_type.setImageResource(R.drawable.ic_call_made)
                    else -> call_type.setImageResource(R.drawable.ic_call_close)
                }
                // If the current user placed the call, show the receiver; otherwise, including a
                // null item, show the caller.
                if (item?.callerId != adapter.user.id) {
                    full_name.text = item?.callerFullName
                    if (item?.callerImageUrl.isNullOrEmpty()) {
                        user_image.setImageResource(R.drawable.default_avatar)
                    } else {
                        // A placeholder shows while loading and the same icon appears if loading
                        // fails; a null or empty URL skips the request and uses the default
                        // avatar.
                        Glide.with(itemView).load(ServiceGenerator.serviceUrl(
                                item?.callerImageUrl))
                                .apply(RequestOptions
                                        .placeholderOf(R.drawable.ic_user)
                                        .error(R.drawable.ic_user))
                                .into(user_image)
                    }
                } else {
                    full_name.text = item.receiverFullName
                    if (item.receiverImageUrl.isNullOrEmpty()) {
                        user_image.setImageResource(R.drawable.default_avatar)
                    } else {
                        Glide.with(itemView).load(ServiceGenerator.serviceUrl(
                                item.receiverImageUrl))
                                .apply(RequestOptions
                                        .placeholderOf(R.drawable.ic_user)
                                        .error(R.drawable.ic_user))
                                .into(user_image)
                    }
                }

                // The call date arrives as seconds in a string
                var callDate: Date? = null
                if (item?.callDate != null) {
                    // Seconds are scaled to milliseconds for Date; for example "12.5" becomes
                    // 12500.0 and then 12500 ms.
                    val time = (item.callDate?.toDouble() ?: 0.0) * 1000
                    callDate = Date(time.toLong())
                }

                if (callDate != null) {
                    // Uses a 12-hour clock with an AM/PM marker, and Locale.US keeps that marker
                    // in English; the output starts with a space.
                    val pattern = SimpleDateFormat(" MM/dd/yyyy hh:mm:ss aa", Locale.US)
                    date_label.text = pattern.format(callDate)
                } else {
                    date_label.text = "---"
                }

                call_icon.setImageResource(R.drawable.ic_videocam)

                itemView.setOnClickListener {
                    // adapterPosition is read at tap time, so it reflects the row's current place
                    // even after the list shifts.
                    listener?.onItemClick(adapterPosition)
                }
            }
        }
    }

    interface OnHistoryCallClick {
        fun onItemClick(position: Int)
        fun onLoadMoreClick(lastItemId: Int?)
    }
}
