/*
 * Shows a list of ChaplainUsers as rows of three kinds: a greyed, non-clickable row for users with
 * messaging turned off, a selectable row labelled as the replacing chaplain, and a plain
 * selectable row. getItemViewType picks the kind for each position, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder passes each holder its user, this adapter
 * and the listener. Every holder calls back into the adapter's setImageView to show the user's
 * initials and, when an image path exists, load the avatar with Fresco. Holders only read
 * isSelected when binding, so a checkbox changes on screen only after the item is updated and its
 * row is bound again.
 */
package cca.mychaplain.ui.activities.message

import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.ChaplainUsers
import cca.mychaplain.networking.ServiceGenerator
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest

/**
 * Adapter for chaplain users lists
 */
class SelectUserAdapter(private var users: List<ChaplainUsers>?,
                        var listener: OnSelectUserAdapterListener) : RecyclerView.Adapter<SelectUserAdapter.ViewHolder>() {

    /**
     * View type ids. getItemViewType tests DISABLED_VIEW first, so a disabled user is shown as
     * blocked even when it is also the replacing chaplain.
     */
    companion object {
        const val DISABLED_VIEW = 0
        const val ITEM_VIEW = 1
        const val REPLACING_CHAPLAIN_VIEW = 2
    }

    /**
     * A null list counts as zero rows, so no position is ever bound against it.
     */
    override fun getItemCount(): Int {
        return users?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Yields DISABLED_VIEW only for an existing user with messageEnabled false; null in every
        // other case lets the Elvis below fall through to the replacing-chaplain check.
        fun getDisableViewType(): Int? = users?.get(position)?.let { user ->
            if (!user.messageEnabled)
                DISABLED_VIEW
            else
                null
        }

        // A missing user falls back to the replacing chaplain view
        fun getReplaceChaplainViewType(): Int = when {
            users?.get(position)?.isReplaceChaplain ?: true -> REPLACING_CHAPLAIN_VIEW
            else -> ITEM_VIEW
        }

        // Example: messageEnabled true and isReplaceChaplain false gives null here, then
        // ITEM_VIEW; messageEnabled false gives DISABLED_VIEW whatever isReplaceChaplain holds.
        return getDisableViewType() ?: getReplaceChaplainViewType()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // ITEM_VIEW and REPLACING_CHAPLAIN_VIEW share one layout and differ only in how their
        // holders bind it; DISABLED_VIEW, or any other value, gets the block layout.
        return when (viewType) {
            ITEM_VIEW -> {

                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_selectable_user, parent, false)
                UserItemView(view)
            }
            REPLACING_CHAPLAIN_VIEW -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_selectable_user, parent, false)
                ReplaceChaplainView(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_select_item_block_view, parent, false)
                BlockView(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Dispatches on the holder's class; the final cast relies on onCreateViewHolder producing
        // only these three holder types.
        when (holder is UserItemView) {
            true -> holder.bind(users?.get(position), this, listener)

            else -> when (holder is ReplaceChaplainView) {
                true -> holder.bind(users?.get(position), this, listener)
                else -> (holder as BlockView).bind(users?.get(position), this, listener)
            }
        }

    }

    /**
     * Initials and the placeholder colour are shown first. They are hidden only once Fresco
     * reports the final image, and they come back if loading fails.
     */
    private fun setImageView(view: View, item: ChaplainUsers?) {
        val icon: TextView = view.findViewById(R.id.icon_title)
        val avatarImageView: SimpleDraweeView = view.findViewById(R.id.image_selectable_user_list_profile)

        icon.text = item?.getAbbreviation()
        avatarImageView.hierarchy.setPlaceholderImage(R.color.message_avatar_color)
        icon.visible()

        val imageString = item?.image
        // A null or empty path sends no request, and the else branch clears the controller so a
        // recycled row does not keep the previous user's avatar.
        if (imageString != null && imageString.isNotEmpty()) {
            val url = ServiceGenerator.serviceUrl(imageString)
            val uri = Uri.parse(url)

            val imageListener = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                    icon.gone()
                }

                override fun onFailure(id: String?, throwable: Throwable?) {
                    avatarImageView.controller = null
                    icon.visible()
                }
            }

            val request = ImageRequest.fromUri(uri)
            val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setControllerListener(imageListener)
                    .setOldController(avatarImageView.controller)
                    .build()

            avatarImageView.controller = controller
        } else {
            avatarImageView.controller = null
            icon.visible()
        }
    }

    //----------------------------------------------------------------------------------------------
    // region - ViewHolders
    //----------------------------------------------------------------------------------------------

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Fills the row from item, which may be null. Holders that react to taps report them
         * through listener, which may also be null.
         */
        abstract fun bind(item: ChaplainUsers?, adapter: SelectUserAdapter, listener: OnSelectUserAdapterListener?)
    }

    class BlockView(itemView: View) : ViewHolder(itemView) {
        override fun bind(item: ChaplainUsers?, adapter: SelectUserAdapter, listener: OnSelectUserAdapterListener?) {

            val viewItem = itemView.findViewById<LinearLayout>(R.id.item_view)
            // The row is dimmed and disabled. No click listener is set, so tapping a blocked user
            // reports nothing.
            viewItem.alpha = 0.4f
            itemView.findViewById<LinearLayout>(R.id.item_view).isEnabled = false
            itemView.findViewById<TextView>(R.id.under_full_name_label).visible()
            itemView.findViewById<TextView>(R.id.under_full_name_label).text = "user disabled messages\nor the user has never entered the application"
            itemView.findViewById<TextView>(R.id.text_selectable_user_list_nickname).text = item?.fullName

            adapter.setImageView(itemView, item)
        }
    }

    /**
     * Binds like UserItemView but also shows the label. Rows are recycled per view type, so the
     * visible label never reaches plain user rows that share this layout.
     */
    class ReplaceChaplainView(itemView: View) : ViewHolder(itemView) {

        override fun bind(item: ChaplainUsers?, adapter: SelectUserAdapter, listener: OnSelectUserAdapterListener?) {

            itemView.findViewById<TextView>(R.id.under_full_name_label).visible()
            itemView.findViewById<TextView>(R.id.under_full_name_label).text = "your replacing chaplain"

            val checkboxView = itemView.findViewById<CheckBox>(R.id.checkbox_selectable_user_list)
            checkboxView.isChecked = item?.isSelected ?: false
            val text = itemView.findViewById<TextView>(R.id.text_selectable_user_list_nickname)
            text.text = item?.fullName

            adapter.setImageView(itemView, item)

            // The lambda captures this bind's item; adapterPosition is read at tap time, so it
            // reflects the row's current place in the list.
            itemView.setOnClickListener {

                // Taps toggle by the item's current isSelected. A null item goes to onUserSelect
                // with null.
                if (item?.isSelected == true) {
                    listener?.onUserDeSelect(item, adapterPosition)
                } else {
                    listener?.onUserSelect(item, adapterPosition)
                }
            }
        }
    }

    class UserItemView(itemView: View) : ViewHolder(itemView) {

        override fun bind(item: ChaplainUsers?, adapter: SelectUserAdapter, listener: OnSelectUserAdapterListener?) {
            val checkboxView = itemView.findViewById<CheckBox>(R.id.checkbox_selectable_user_list)
            checkboxView.isChecked = item?.isSelected ?: false
            val text = itemView.findViewById<TextView>(R.id.text_selectable_user_list_nickname)
            text.text = item?.fullName

            adapter.setImageView(itemView, item)

            itemView.setOnClickListener {

                if (item?.isSelected == true) {
                    listener?.onUserDeSelect(item, adapterPosition)
                } else {
                    listener?.onUserSelect(item, adapterPosition)
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // endregion
    //----------------------------------------------------------------------------------------------

    interface OnSelectUserAdapterListener {
        /**
         * Receives the tapped user and its adapter position; the adapter changes no selection
         * state itself.
         */
        fun onUserSelect(item: ChaplainUsers?, position: Int)

        fun onUserDeSelect(item: ChaplainUsers?, position: Int)
    }
}
