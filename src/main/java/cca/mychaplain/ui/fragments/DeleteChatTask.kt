package cca.mychaplain.ui.fragments

import android.widget.Toast
import com.sendbird.android.GroupChannel

/**
 * Leaves the listed chat with that url (the other member then has it alone, so it is gone for both)
 * and takes its rows, and an empty header, out of the list.
 */
class DeleteChatTask(private val fragment: MessageFragment, private val channelUrl: String?) : Runnable {
    override fun run() {
        val url = channelUrl ?: return
        val row = fragment.groupChannels.firstOrNull { it.data?.url == url } ?: return
        row.data?.leave(GroupChannel.GroupChannelLeaveHandler { e ->
            if (e != null) {
                Toast.makeText(fragment.context, e.message, Toast.LENGTH_SHORT).show()
                fragment.sendBirdChatAdapter?.notifyDataSetChanged()
                return@GroupChannelLeaveHandler
            }
            fragment.groupChannels.removeAll(SameChannelPredicate(row))
            fragment.removeChannelFromOriginalList(row)
            fragment.sendBirdChatAdapter?.reAddItems(fragment.groupChannels)
            fragment.checkHeaderItemAfterDeleting()
            fragment.updateNotificationCounter()
        })
    }
}
