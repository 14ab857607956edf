package cca.mychaplain.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cca.mychaplain.R
import cca.mychaplain.ui.adapters.message.SendBirdChatAdapter
import com.sendbird.android.GroupChannelListQuery
import com.sendbird.android.SendBird

/**
 * Loads the first page of the fragment's channel query, limited to channels with any other of userIds,
 * and shows it; then listens for chat events and updates the tab counter.
 */
class ChannelListUpdater(private val fragment: MessageFragment, private val userIds: MutableList<String?>) : Runnable {
    override fun run() {
        val query = fragment.mChannelListQuery ?: return
        // The signed-in user (a chaplain is their own chaplain) is in every channel: only the others filter.
        val me = SendBird.getCurrentUser()?.userId
        query.setUserIdsIncludeFilter(userIds.filterNotNull().filter { it != me }, GroupChannelListQuery.QueryType.OR)
        query.limit = fragment.channelsCount
        query.next(GroupChannelListQuery.GroupChannelListQueryResultHandler { list, e ->
            fragment.isUpdateCalled = false
            fragment.initializationInProcess = false
            val view = fragment.view ?: return@GroupChannelListQueryResultHandler
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
            if (e != null) {
                e.printStackTrace()
                return@GroupChannelListQueryResultHandler
            }
            for (channel in list) {
                fragment.updateListData(channel)
            }
            fragment.addLoadMoreItemIfNeed()

            val adapter = fragment.sendBirdChatAdapter ?: SendBirdChatAdapter(fragment)
            fragment.sendBirdChatAdapter = adapter
            val recyclerView = view.findViewById<RecyclerView>(R.id.channel_list)
            if (recyclerView.adapter !== adapter) {
                recyclerView.adapter = adapter
            }
            adapter.reAddItems(fragment.groupChannels)
            fragment.checkChannelCount()
            fragment.setSendBirdListener()
            fragment.updateNotificationCounter()
        })
    }
}
