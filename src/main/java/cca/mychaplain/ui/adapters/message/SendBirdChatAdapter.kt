/*
 * Binds a mixed list whose row kind comes from each item's type: headers, channel rows and a
 * load-more row. reAddItems keeps the caller's list itself, so later changes to that list show
 * after the next notify; clear swaps in a fresh empty list. Channel rows fill in name, last
 * message or typing note, date, unread badge and avatar or initials, and pass taps and long
 * presses to the listener; the load-more row passes only taps.
 */
package cca.mychaplain.ui.adapters.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.ui.activities.message.CustomGroupChannel
import cca.mychaplain.ui.helpers.FormattingHelper
import cca.mychaplain.util.GroupChannelType
import com.sendbird.android.FileMessage
import com.sendbird.android.UserMessage
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Messages tab list: chaplain and member headers, one row per chat partner (name, last message
 * or typing, unread count, avatar) and the load-more row. It shows the list it is given, not a copy.
 */
class SendBirdChatAdapter(private val listener: OnChatListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The parameters are nullable, but this adapter passes the bound row item in each call.
     */
    interface OnChatListener {
        fun onItemClick(channel: CustomGroupChannel?)
        fun onItemLongClick(channel: CustomGroupChannel?)
        fun onLoadMoreClick(channel: CustomGroupChannel)
    }

    /**
     * Replaced, not copied, by reAddItems; getItemViewType reads each item's type from it.
     */
    private var items: MutableList<CustomGroupChannel> = mutableListOf()

    class ChaplainHeaderView(view: View) : RecyclerView.ViewHolder(view)
    class MemberHeaderView(view: View) : RecyclerView.ViewHolder(view)
    class LoadMoreItemView(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Shared by chaplain and member rows, which inflate the same layout.
     */
    open class ChannelItemView(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: CustomGroupChannel) {
            val channel = item.data
            val member = item.member
            // fullName comes first; without it the member's nickname is used, and both may be
            // null.
            val name = item.fullName ?: member?.nickname
            itemView.findViewById<TextView>(R.id.channel_name).text = name
            val last = channel?.lastMessage
            // Typing comes before the last message; other message kinds, or no message, leave the
            // line empty.
            itemView.findViewById<TextView>(R.id.last_message).text = when {
                channel?.isTyping == true -> "Typing..."
                last is UserMessage -> last.message
                last is FileMessage -> last.name
                else -> ""
            }
            itemView.findViewById<TextView>(R.id.last_message_date).text =
                    last?.let { SimpleDateFormat("MMM dd", Locale.US).format(Date(it.createdAt)) } ?: ""
            val unread = channel?.unreadMessageCount ?: 0
            val unreadView = itemView.findViewById<TextView>(R.id.unread_count)
            unreadView.text = unread.toString()
            // The badge shows only for a positive count; a null channel counts as 0.
            if (unread > 0) unreadView.visible() else unreadView.gone()

            val avatar = itemView.findViewById<CircleImageView>(R.id.channel_avatar)
            val initials = itemView.findViewById<TextView>(R.id.icon_title)
            val profileUrl = member?.profileUrl
            // Both branches set the initials view and the avatar, so a recycled row does not keep
            // the previous chat's picture or initials.
            if (!profileUrl.isNullOrEmpty()) {
                initials.gone()
                Picasso.with(itemView.context).load(profileUrl).into(avatar)
            } else {
                avatar.setImageResource(R.color.defaultAvatarColor)
                initials.visible()
                initials.text = FormattingHelper.getAbbreviation(name)
            }
        }
    }

    class ChaplainItemView(view: View) : ChannelItemView(view)
    class MemberItemView(view: View) : ChannelItemView(view)

    override fun getItemCount() = items.size

    /**
     * The item's type is the view type, matched against GroupChannelType values in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        fun header(text: String): View {
            val view = inflater.inflate(R.layout.item_chat_header, parent, false)
            view.findViewById<TextView>(R.id.header_title).text = text
            return view
        }
        fun row() = inflater.inflate(R.layout.item_chat_channel, parent, false)
        // Any type that is not one of the four listed values becomes a load-more row.
        return when (viewType) {
            GroupChannelType.ChaplainHeader.value -> ChaplainHeaderView(header("Chaplain"))
            GroupChannelType.MemberHeader.value -> MemberHeaderView(header("Members"))
            GroupChannelType.ChaplainItem.value -> ChaplainItemView(row())
            GroupChannelType.MemberItem.value -> MemberItemView(row())
            else -> LoadMoreItemView(inflater.inflate(R.layout.item_chat_load_more, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Header holders match neither branch and keep the title set when they were inflated.
        if (holder is LoadMoreItemView) {
            holder.itemView.setOnClickListener { listener.onLoadMoreClick(item) }
        } else if (holder is ChannelItemView) {
            holder.bind(item)
            holder.itemView.setOnClickListener { listener.onItemClick(item) }
            // Returning true consumes the long press, so no tap follows it.
            holder.itemView.setOnLongClickListener {
                listener.onItemLongClick(item)
                true
            }
        }
    }

    fun reAddItems(items: MutableList<CustomGroupChannel>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun clear() {
        items = mutableListOf()
        notifyDataSetChanged()
    }
}
