/*
 * Runs when a chat's push setting change completes: shows a toast and redraws that chat's row.
 */
package cca.mychaplain.ui.fragments

import android.widget.Toast
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBirdException

/**
 * Reports the new push setting of one chat.
 */
class PushPreferenceHandler(private val status: Boolean, private val fragment: MessageFragment, private val channel: GroupChannel) :
        GroupChannel.GroupChannelSetPushPreferenceHandler {
    override fun onResult(e: SendBirdException?) {
        // A non-null error message replaces the ON or OFF confirmation.
        val text = e?.message ?: "Push notifications turned " + if (status) "ON" else "OFF"
        Toast.makeText(fragment.context, text, Toast.LENGTH_SHORT).show()
        // The row is refreshed on success and on error alike.
        fragment.updateItemByChannelUrl(channel.url)
    }
}
