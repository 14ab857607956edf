/*
 * Shows the signed-in user's SendBird group channels as a list grouped under chaplain and member
 * headers, and lets the user search, filter by location, open a chat, call their chaplain and
 * change push settings. The setup runs as a chain: connectToSendBird checks the network and the
 * user's vacation state, registerOurUserToSendBird may first register the user through the REST
 * API, chatFullInitialization builds messageActiveUsers, and createChatListView then calls
 * refreshChannelList. refreshChannelList turns the active users, the location filter and the
 * search text into user ids and hands them to ChannelListUpdater on the UI thread. groupChannels
 * holds the rows the adapter shows; originalGroupChannels collects every distinct channel seen and
 * feeds the tab counter over EventBus. The flags isUpdateCalled, initializationInProcess and
 * loadNextChannels stop overlapping refreshes, setups and page loads.
 */
package cca.mychaplain.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.ChaplainUsers
import cca.mychaplain.models.EventBusEvent
import cca.mychaplain.models.GetUsersRequest
import cca.mychaplain.models.RestError
import cca.mychaplain.models.Success
import cca.mychaplain.models.User
import cca.mychaplain.networking.NetworkService
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.activities.LocationFilterActivity
import cca.mychaplain.ui.activities.message.CustomGroupChannel
import cca.mychaplain.ui.activities.message.SelectUserActivity
import cca.mychaplain.ui.adapters.message.SendBirdChatAdapter
import cca.mychaplain.ui.fragments.message.ChatFragment
import cca.mychaplain.ui.helpers.ContactMethod
import cca.mychaplain.ui.helpers.SendBirdHelper
import cca.mychaplain.util.DialogFactory
import cca.mychaplain.util.GroupChannelType
import cca.mychaplain.util.TimerTaskHelper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.GroupChannelListQuery
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import kotlin.comparisons.compareBy
import org.greenrobot.eventbus.EventBus

/**
 * Hosts both the channel list and the chat details container. It receives row clicks, long clicks
 * and load-more clicks from SendBirdChatAdapter through OnChatListener.
 */
class MessageFragment : BaseFragment(), SendBirdChatAdapter.OnChatListener {

    /**
     * Taken from the stored user in onCreateView. updateListData compares its string form with
     * member user ids to skip the user's own membership; a null id becomes the text "null".
     */
    private var userId: Int? = null
    private var user: User? = null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * True while SelectUserActivity is open. The channel handler ignores incoming messages until
     * onActivityResult clears it.
     */
    private var selectUserLaunched = false
    /**
     * Set while a next-page query is running, so loadNextChannelList returns at once instead of
     * starting a second one.
     */
    private var loadNextChannels = false
    /**
     * Set by chatFullInitialization so that later calls, such as from typing updates, do not start
     * a second setup.
     */
    internal var initializationInProcess = false

    /**
     * Assigned in onAttach. Every runOnUiThread task and the fragment manager are reached through
     * it, so those calls do nothing while it is null.
     */
    var mActivity: FragmentActivity? = null

    /**
     * The people whose channels may be listed. It is rebuilt on each setup from the chaplain
     * users, the user's own chaplain and any replacing chaplain, and it supplies both the ids for
     * the query filter and the display names.
     */
    private var messageActiveUsers = mutableListOf<MessageActiveUser>()

    /**
     * Receives the finished list through reAddItems and single-row notifications. It is created
     * outside this fragment's shown code, so calls through it are skipped while it is null.
     */
    internal var sendBirdChatAdapter: SendBirdChatAdapter? = null
    /**
     * Rows in display order: headers, one row per other member of a channel, and an optional
     * load-more row at the end. It is replaced, not mutated, on refresh and when sorted, so the
     * adapter must be handed the new list.
     */
    internal var groupChannels = mutableListOf<CustomGroupChannel>()
    /**
     * Accumulates every channel with a URL across refreshes and pages, keeping at most one entry
     * per URL known before each addition. updateNotificationCounter reads only this list.
     */
    private var originalGroupChannels = mutableListOf<CustomGroupChannel>()

    /**
     * Location ids as strings, exactly as returned by LocationFilterActivity. They are matched
     * against MessageActiveUser.locationId converted with toString.
     */
    private var selectedFilterList = mutableListOf<String>()
    /**
     * Matched case-insensitively as a substring of active user names. When it is null or empty,
     * names are not filtered.
     */
    internal var searchString: String? = null

    lateinit var networkService: NetworkService
    /**
     * Rebuilt by every refreshChannelList. loadNextChannelList keeps calling next on the same
     * query, so paging continues from where it stopped.
     */
    internal var mChannelListQuery: GroupChannelListQuery? = null
    internal var timerTaskHelper = TimerTaskHelper()
    /**
     * Set at the start of refreshChannelList. While it stays true, further refresh requests return
     * without doing anything.
     */
    internal var isUpdateCalled = false
    /**
     * The number of channels the query should return. Once the rows reach this count a load-more
     * row is shown, and each load-more raises it by loadNextChannelsCount, so 10 becomes 20.
     */
    internal var channelsCount = 10
    private var loadNextChannelsCount = 10
    /**
     * Set when a row is opened. Typing updates for this channel are ignored because its chat
     * screen is showing.
     */
    var currentOpenedChannel: CustomGroupChannel? = null

    companion object {

        /**
         * Identifier under which the channel handler is added and removed with SendBird.
         */
        const val CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHANNEL_LIST"
        const val EXTRA_GROUP_CHANNEL_URL = "GROUP_CHANNEL_URL"
        /**
         * Request code for the CALL_PHONE permission prompt. onRequestPermissionsResult matches on
         * it.
         */
        const val CALL_REQUEST = 1053
    }

    init {
        // Created when the fragment object is built, before any view exists. All REST calls in
        // this class go through it.
        networkService = ServiceGenerator.getNetworkAPI()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The user is read again each time a view is created, so the chaplain, vacation and image
        // data come from the stored copy at that moment.
        user = UserRepository().getUser()
        userId = user?.id
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    /**
     * The layout manager must exist before setFragmentUI attaches it. The progress view stays
     * visible until the SendBird connect callback or a later step hides it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLayoutManager = WrapContentLinearLayoutManager(context)
        showInternalProgress(true)
        setFragmentUI()
        connectToSendBird()
    }

    override fun onDestroyView() {
        // The channel handler works on this view. A new view registers it again once its list
        // has loaded.
        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID)
        super.onDestroyView()
    }

    /**
     * Sets up the list and wires every control of the screen. It requires the view, since every
     * lookup uses view!!.
     */
    private fun setFragmentUI() {
        //Set layoutManager to the recyclerView
        view!!.findViewById<RecyclerView>(R.id.channel_list).layoutManager = mLayoutManager
        view!!.findViewById<RecyclerView>(R.id.channel_list).setHasFixedSize(true)
        // Keeps up to 50 off-screen row views, so scrolling back does not rebind them.
        view!!.findViewById<RecyclerView>(R.id.channel_list).setItemViewCacheSize(50)
        view!!.findViewById<RecyclerView>(R.id.channel_list).isDrawingCacheEnabled = true
        view!!.findViewById<RecyclerView>(R.id.channel_list).drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH

        //init swipe action menu
        val swipeHandler = SwipeHandler(this, mActivity)
        // Swiping a row is handled by SwipeHandler, which gets this fragment and the host
        // activity.
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(view!!.findViewById(R.id.channel_list))

        //Set call chaplain msg
        val callBarMsg = user?.chaplain?.callBarMsg
        // Only a non-empty message replaces the bar text; otherwise the text from the layout
        // stays.
        if (!callBarMsg.isNullOrEmpty()) {
            val callBarText = view!!.findViewById<TextView>(R.id.bar_call_text)
            callBarText.text = callBarMsg
        }

        //Call to chaplain
        view!!.findViewById<RelativeLayout>(R.id.chaplain_call_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no activity attached, the click does nothing.
                activity?.let {
                    // A device with telephony asks for CALL_PHONE. The call itself is placed in
                    // onRequestPermissionsResult once the result is granted, including when the
                    // permission was already given.
                    if (it.packageManager != null && it.packageManager
                                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) { // With phone
                        requestPermissions(arrayOf(Manifest.permission.CALL_PHONE),
                                CALL_REQUEST)
                    } else { // Without phone
                        // Devices that cannot place calls get an error dialog, and no permission
                        // is requested.
                        val dialog = DialogFactory.createGenericErrorDialog(it, R.string.error_call_not_supported)
                        dialog.show()
                    }
                }
            }
        })

        view!!.findViewById<FloatingActionButton>(R.id.fab_group_channel_list).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is set before launch, so messages that arrive while the picker is open
                // do not rebuild the list.
                selectUserLaunched = true
                startActivityForResult(Intent(context, SelectUserActivity::class.java), SelectUserActivity.SELECT_USER_ACTIVITY_CODE)
            }
        })

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh reruns the whole connect chain, not just the channel query.
                connectToSendBird()
            }
        })

        //Hide location filters for not chaplain role
        if (UserRepository().isChaplainRole()) {
            // The location filter is shown only to the chaplain role; for other users it is
            // hidden.
            view!!.findViewById<RelativeLayout>(R.id.filter_view).visible()
            view!!.findViewById<RelativeLayout>(R.id.filter_icon).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The current selection is passed in. The chosen ids come back in
                    // onActivityResult under LocationFilterActivity.CODE.
                    LocationFilterActivity.launchFilterScreen(this@MessageFragment, selectedFilterList)
                }
            })
        } else {
            view!!.findViewById<RelativeLayout>(R.id.filter_view).gone()
        }

        view!!.findViewById<CircleImageView>(R.id.close_filter_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing uses a new empty list; selectFilterItem then hides the filter
                // indicators and refreshes the channels.
                selectedFilterList = mutableListOf()
                selectFilterItem()
            }
        })

        //Search users by name or lastname
        view!!.findViewById<RelativeLayout>(R.id.clear_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Setting empty text triggers the SearchTextWatcher attached below, the same as
                // typing does.
                view!!.findViewById<AppCompatAutoCompleteTextView>(R.id.search_view).setText("")
            }
        })
        view!!.findViewById<AppCompatAutoCompleteTextView>(R.id.search_view).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-down of Enter is consumed, to close the keyboard; every other key
                // goes on to the field.
                if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard()
                    return true
                }
                return false
            }
        })

        // Text changes are handled by SearchTextWatcher, which receives this fragment.
        view!!.findViewById<AppCompatAutoCompleteTextView>(R.id.search_view).addTextChangedListener(SearchTextWatcher(this))
        // The delete-all control goes through DeleteAllChatsClickListener. It ends in
        // deleteAllChats.
        view!!.findViewById<RelativeLayout>(R.id.delete_all_chats_icon).setOnClickListener(DeleteAllChatsClickListener(this))
    }

    /**
     * Runs DeleteAllChatsTask on the UI thread. If no activity is attached, nothing is posted.
     */
    internal fun deleteAllChats() {
        mActivity?.runOnUiThread(DeleteAllChatsTask(this))
    }

    /**
     * Runs DeleteChatTask for the given channel URL on the UI thread. If no activity is attached,
     * nothing is posted.
     */
    fun deleteChatByUrl(channelUrl: String?) {
        mActivity?.runOnUiThread(DeleteChatTask(this, channelUrl))
    }

    // after deleting item we need check if any chaplain/member is left
    // if no chaplains/members then remove Header item also
    internal fun checkHeaderItemAfterDeleting() {
        // check if chaplains are left
        val chaplains = groupChannels.filter { it.type == GroupChannelType.ChaplainItem.value }
        // Example: after the last chaplain row is deleted, rows [ChaplainHeader, MemberHeader,
        // MemberItem] lose the ChaplainHeader and the adapter is refilled.
        if (chaplains.isEmpty()) {
            // no chaplains
            val chaplainHeaderItemIndex = groupChannels.indexOfFirst { it.type == GroupChannelType.ChaplainHeader.value }
            // indexOfFirst returns -1 when the header was already absent.
            if (chaplainHeaderItemIndex > -1) {
                groupChannels.removeAt(chaplainHeaderItemIndex)
                sendBirdChatAdapter?.reAddItems(groupChannels)
            }
        }
        // check if members are left
        val members = groupChannels.filter { it.type == GroupChannelType.MemberItem.value }
        if (members.isEmpty()) {
            // no members
            val memberHeaderItemIndex = groupChannels.indexOfFirst { it.type == GroupChannelType.MemberHeader.value }
            if (memberHeaderItemIndex > -1) {
                groupChannels.removeAt(memberHeaderItemIndex)
                sendBirdChatAdapter?.reAddItems(groupChannels)
            }
        }
        // check chat list after all operations
        checkChannelCount()
    }

    private fun getFullNameById(id: String?): String? {
        // A member without an entry in messageActiveUsers (as the own chaplain during an
        // out-of-office period) has no name here. A non-numeric id becomes null and can only
        // match an entry whose id is null.
        val user = messageActiveUsers.firstOrNull { (it.id == id?.toIntOrNull()) }
        return user?.name
    }

    /**
     * The user picker counts as finished whatever its result code is. The flag is cleared and the
     * list is reloaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SelectUserActivity.SELECT_USER_ACTIVITY_CODE) {
            selectUserLaunched = false
            refreshChannelList()
        }

        if (requestCode == LocationFilterActivity.CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a non-empty JSON result changes the filter. An empty or missing extra keeps
                // the previous selection.
                val filterString = data?.getStringExtra("selected_id")
                if (!filterString.isNullOrEmpty()) {
                    // The extra is parsed as a JSON array of strings. selectFilterItem already
                    // calls refreshChannelList, so the next call returns early while
                    // isUpdateCalled is still set.
                    selectedFilterList = Gson().fromJson(filterString, Array<String>::class.java).toMutableList()
                    selectFilterItem()
                    refreshChannelList()
                }
            }
        }
    }

    /**
     * Switches between the list and the empty placeholder. The delete-all icon is shown only when
     * rows exist. Calling it requires a view.
     */
    internal fun checkChannelCount() {
        if (groupChannels.size == 0) { // we do not have any groups
            sendBirdChatAdapter?.clear()
            view!!.findViewById<TextView>(R.id.no_chat_placeholder).visible()
            view!!.findViewById<RelativeLayout>(R.id.delete_all_chats_icon).gone()
            view!!.findViewById<RecyclerView>(R.id.channel_list).gone()
        } else { // we do have groups
            view!!.findViewById<TextView>(R.id.no_chat_placeholder).gone()
            view!!.findViewById<RecyclerView>(R.id.channel_list).visible()
            view!!.findViewById<RelativeLayout>(R.id.delete_all_chats_icon).visible()
        }
    }

    /**
     * Shows the "Locations filter enabled" indicators when any location is selected and hides them
     * otherwise, then reloads the list.
     */
    private fun selectFilterItem() {
        if (selectedFilterList.isNotEmpty()) {
            view!!.findViewById<RelativeLayout>(R.id.filter_by_view).visible()
            view!!.findViewById<RelativeLayout>(R.id.filter_enabled_icon).visible()
            val filtersText = view!!.findViewById<TextView>(R.id.filtered_by_text)
            filtersText.text = "Locations filter enabled"
        } else {
            view!!.findViewById<RelativeLayout>(R.id.filter_enabled_icon).gone()
            view!!.findViewById<RelativeLayout>(R.id.filter_by_view).gone()
        }
        refreshChannelList()
    }

    internal fun setSendBirdListener() {
        // The handler lives until onDestroyView or reConnectToSendBird removes it under the same
        // identifier.
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, object : SendBird.ChannelHandler() {
            override fun onMessageReceived(channel: BaseChannel?, message: BaseMessage?) {
                if (!selectUserLaunched) {

                    // Only a message from a channel that is not yet listed adds that channel and
                    // reloads. Messages in listed channels need no change here.
                    val item = groupChannels.filter { (it.data?.url == channel?.url) }
                    if (item.isEmpty()) {
                        updateListData(channel as GroupChannel)
                        // refreshChannelList starts groupChannels over. What updateListData added
                        // survives only in originalGroupChannels, which feeds the counter.
                        refreshChannelList()
                    }
                }
            }

            override fun onTypingStatusUpdated(channel: GroupChannel?) {

                // Returning here skips the super call as well as any redraw for the opened chat.
                if (currentOpenedChannel?.data?.url == channel?.url) {
                    return
                } else {
                    // A known channel only redraws every row and updates the tab counter. An
                    // unknown one asks for a full setup, which does nothing once
                    // initializationInProcess is set.
                    val item = groupChannels.firstOrNull { (it.data?.url == channel?.url) }
                    if (item != null) {
                        sendBirdChatAdapter?.notifyDataSetChanged()
                        // update tab counter for chats
                        updateNotificationCounter()
                    } else {
                        // our channel list is empty -> we need full refresh
                        chatFullInitialization()
                    }
                }
                super.onTypingStatusUpdated(channel)
            }
        })
    }

    /**
     * Turns messageActiveUsers into the list of user ids allowed in the channel query, then hands
     * them to ChannelListUpdater on the UI thread. Pass false when the caller has already stopped
     * the spinner.
     */
    fun refreshChannelList(needShowProgress: Boolean = true) {
        if (isUpdateCalled) {
            return
        }

        isUpdateCalled = true
        // Rows are dropped before the new query, so the list rebuilds from empty.
        groupChannels = mutableListOf()

        if (needShowProgress) {
            // The spinner change is posted to the UI thread because refreshes can start from
            // SendBird callbacks.
            mActivity?.runOnUiThread(object : Runnable {
                override fun run() {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = true
                }
            })
        }

        // A new query includes channels that have no messages yet. loadNextChannelList pages on
        // from it.
        mChannelListQuery = GroupChannel.createMyGroupChannelListQuery()
        mChannelListQuery?.setIncludeEmpty(true)
        val userIds = mutableListOf<String?>()

        // Example: filters ["3"] and search "lee" add a user with locationId 3 named "Ann Lee" but
        // skip "Bob Ray". A null locationId becomes the text "null", and a duplicate filter id
        // adds the same user twice.
        if (selectedFilterList.isNotEmpty()) {
            for (item in messageActiveUsers) {
                for (filterId in selectedFilterList) {
                    if (item.locationId.toString() == filterId) {
                        searchString?.let {
                            if (it.isNotEmpty()) {
                                if (item.name?.toLowerCase(Locale.ROOT)?.contains(it.toLowerCase(Locale.ROOT)) == true) {
                                    userIds.add(item.id.toString())
                                } else {}
                            } else {
                                userIds.add(item.id.toString())
                            }
                        } ?: kotlin.run {
                            userIds.add(item.id.toString())
                        }
                    }
                }
            }
        } else {
            // Without a location filter, only the search text limits the users. A null or empty
            // search keeps everyone.
            for (item in messageActiveUsers) {
                searchString?.let {
                    if (it.isNotEmpty()) {
                        if (item.name?.toLowerCase(Locale.ROOT)?.contains(it.toLowerCase(Locale.ROOT)) == true) {
                            userIds.add(item.id.toString())
                        } else {}
                    } else {
                        userIds.add(item.id.toString())
                    }
                } ?: kotlin.run {
                    userIds.add(item.id.toString())
                }
            }
        }

        // Building the list and any further steps are done in ChannelListUpdater with these ids.
        mActivity?.runOnUiThread(ChannelListUpdater(this, userIds))
    }

    /**
     * Adds a load-more row once the rows, headers included, reach channelsCount. For example, 10
     * allowed and 11 rows gives 10 - 11 <= 0, so a row is added.
     */
    internal fun addLoadMoreItemIfNeed() {
        // we need to add item for loading more groups
        if (channelsCount - groupChannels.size <= 0) {
            val item = CustomGroupChannel()
            item.setLoadMoreItem(true)
            groupChannels.add(item)
            // The row was appended last, so its index is size - 1.
            sendBirdChatAdapter?.notifyItemInserted(groupChannels.size - 1)
        }
    }

    /**
     * With an image, the nickname and the full image URL from ServiceGenerator are sent to
     * SendBird, and any error is shown as a toast. Without one, SendBirdHelper sets an empty
     * profile image instead.
     */
    fun updateSendBirdProfile() {
        if (!user?.image.isNullOrEmpty()) {
            SendBird.updateCurrentUserInfo(user?.fullName, ServiceGenerator.serviceUrl(user?.image),
                    object : SendBird.UserInfoUpdateHandler {
                        override fun onUpdated(e: SendBirdException?) {
                            e?.let {
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        } else {
            SendBirdHelper.setEmptyUserProfileImage(context, user?.fullName)
        }
    }

    /**
     * Registers the push token only when Firebase already has one. Otherwise it returns and the
     * token is not registered on this pass.
     */
    private fun registerPushTokenForSendBird() {
        val instanceID = FirebaseInstanceId.getInstance()
        if (instanceID.token == null) {
            return
        }

        SendBirdHelper.registerCurrentUserPushToken(context)
    }

    /**
     * Replaces the chat list with the connection-lost view and stops both the internal progress
     * view and the pull-to-refresh spinner.
     */
    fun connectionLose() {
        view!!.findViewById<RelativeLayout>(R.id.chat_list_view).gone()
        view!!.findViewById<RelativeLayout>(R.id.connection_lose_view).visible()

        showInternalProgress(false)
        val swipeLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        swipeLayout?.let {
            it.isRefreshing = false
        }
    }

    /**
     * Resets the location filter and the search, drops the old channel handler and runs the
     * connect chain again.
     */
    fun reConnectToSendBird() {
        view!!.findViewById<RelativeLayout>(R.id.chat_list_view).visible()
        view!!.findViewById<RelativeLayout>(R.id.connection_lose_view).gone()

        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID)
        showInternalProgress(true)
        selectedFilterList.clear()
        searchString = null
        connectToSendBird()
    }

    /**
     * Entry point of setup. Offline devices go straight to the connection-lost view. SendBird gets
     * the stored user id as text, which is "null" when there is no user.
     */
    private fun connectToSendBird() {
        if (!baseActivity.isNetworkConnected()) {
            connectionLose()
            return
        }

        SendBird.connect(user?.id.toString(), object : SendBird.ConnectHandler {
            override fun onConnected(user: com.sendbird.android.User?, e: SendBirdException?) {
                // On a connect error only the progress view is hidden. The list, the handler and
                // the push tokens are left as they were.
                e?.let {
                    // not able to use SendBird at this moment
                    showInternalProgress(false)
                    return
                }

                // Check if current user is on vacation so that no push notifications would be sent
                this@MessageFragment.user?.let {
                    // A user on vacation sees the out-of-office banner and has all push tokens
                    // removed. Setup stops here, so no channel list is loaded.
                    if (it.onVacation) {
                        // show alert dialog or [out of office] label
                        view!!.findViewById<RelativeLayout>(R.id.layout_vacation).visible()
                        view!!.findViewById<TextView>(R.id.textview_vacation_title).setText(
                                R.string.message_you_out_of_office)

                        // Unregister all push tokens to avoid any messages to user
                        SendBirdHelper.unregisterAllPushTokenForCurrentUser(context)

                        showInternalProgress(false)
                        return
                    }

                    view!!.findViewById<RelativeLayout>(R.id.layout_vacation).gone()

                    // Register FCM push token to SendBird
                    registerPushTokenForSendBird()

                    // Register our user to SendBird
                    registerOurUserToSendBird()
                }
            }
        })
    }

    /**
     * A messageEnabled of false first registers the user on the server. True or null goes straight
     * to setup.
     */
    private fun registerOurUserToSendBird() {
        if (user?.messageEnabled == false) {
            // Mark our user as message enabled on remote server
            networkService.userRegisterInChat().enqueue(object : RestCallback<Success>(this@MessageFragment) {
                override fun onSuccess(data: Success?) {
                    // Only an explicit success updates the stored flag and continues. A success
                    // body with false ends the chain without loading the list.
                    if (data?.success == true) {
                        // Update our user on device
                        UserRepository().updateMessageEnabled(true)

                        // we can use SendBird now -> full chat list setup
                        chatFullInitialization()

                        // update SendBird ProfileImage and Nickname
                        updateSendBirdProfile()
                    }
                }

                // On a REST failure the list is still set up, but the SendBird profile is not
                // updated.
                override fun onFailure(error: RestError?) {
                    // failed to register our user, but we do not want to prevent user using chat
                    chatFullInitialization()
                }

            })
        } else {
            // full chat list setup
            chatFullInitialization()
            updateSendBirdProfile()
        }
    }

    /**
     * Runs at most once while initializationInProcess is set. Non-chaplain users use an empty
     * list, so only their own chaplain or the replacing chaplain become active users; the chaplain
     * role fetches users from the server first.
     */
    private fun chatFullInitialization() {
        if (!initializationInProcess) {
            initializationInProcess = true
            val chaplainUsers = mutableListOf<ChaplainUsers>()
            if (!UserRepository().isChaplainRole()) {
                usersDataProcessing(chaplainUsers)
            } else {
                // get chaplain users list
                getChaplainUsers()
            }
        }
    }

    private fun getChaplainUsers() {
        // The request carries the selected location ids. The response is handled by
        // ChaplainUsersCallback.
        val request = GetUsersRequest(selectedFilterList)
        networkService.getChaplainUsers(request)
                .enqueue(ChaplainUsersCallback(this, this))
    }

    /**
     * Rebuilds messageActiveUsers from scratch and then loads the list through createChatListView.
     * Null entries and users without messaging are skipped.
     */
    internal fun usersDataProcessing(chaplainUsers: List<ChaplainUsers?>?) {
        messageActiveUsers = mutableListOf<MessageActiveUser>()
        chaplainUsers?.let {
            for (item in it) {
                if (item != null) {
                    if (item.messageEnabled) {
                        val messageActiveUser = MessageActiveUser()
                        messageActiveUser.id = item.id
                        messageActiveUser.locationId = item.location?.id
                        messageActiveUser.name = item.fullName
                        messageActiveUsers.add(messageActiveUser)
                    }
                }
            }
        }

        // get our chaplain profile
        val chaplainProfile = user?.chaplain

        // check if our profile are in list
        chaplainProfile?.let {
            // The user's own chaplain counts only when messaging is on and no vacation is set.
            // During a vacation the replacing chaplain is used instead.
            if (it.messageEnabled && it.vacation == null) {
                val chaplainProfile = user?.chaplain
                chaplainProfile?.let {
                    val messageActiveUser = MessageActiveUser()
                    messageActiveUser.id = it.id
                    messageActiveUser.locationId = user?.chaplain?.locationId
                    messageActiveUser.name = user?.chaplain?.fullName
                    messageActiveUsers.add(messageActiveUser)
                }
            }

            // check if we are on vacation then also include info about replacement
            val replacingChaplain = it.vacation?.replacingChaplain
            it.vacation?.let {
                if (replacingChaplain != null) {
                    if (replacingChaplain.messageEnabled) {
                        val messageActiveReplaceUser = MessageActiveUser()
                        messageActiveReplaceUser.id = replacingChaplain.id
                        messageActiveReplaceUser.locationId = replacingChaplain.locationId
                        messageActiveReplaceUser.name = replacingChaplain.name
                        messageActiveUsers.add(messageActiveReplaceUser)
                    }
                }
            }
        }

        createChatListView()
    }

    /**
     * The chat list refresh runs without its own spinner, since the loaders were just hidden here.
     */
    private fun createChatListView() {
        // hide loader and stop refreshing
        showInternalProgress(false)

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false

        refreshChannelList(false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mActivity stays null unless the context is an Activity.
        if (context is Activity) {
            mActivity = context as FragmentActivity
        }
    }

    /**
     * A group channel can appear in several rows, one per other member, so every matching row is
     * redrawn.
     */
    fun updateItemByChannelUrl(channelUrl: String?) {
        groupChannels.forEachIndexed { index, customGroupChannel ->
            if (customGroupChannel.data?.url == channelUrl) {
                sendBirdChatAdapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * Reverses openChatDetailsFragment. The filter bar comes back only for the chaplain role, and
     * the indicators follow selectedFilterList.
     */
    fun showChatListView() {
        view?.let {
            it.findViewById<FrameLayout>(R.id.channel_details_view).gone()
            it.findViewById<Toolbar>(R.id.message_toolbar).visible()
            it.findViewById<RelativeLayout>(R.id.chaplain_call_view).visible()
            it.findViewById<RelativeLayout>(R.id.chat_list_view).visible()

            if (UserRepository().isChaplainRole()) it.findViewById<RelativeLayout>(R.id.filter_view).visible()
        }

        if (selectedFilterList.isNotEmpty()) {
            view!!.findViewById<RelativeLayout>(R.id.filter_by_view).visible()
            view!!.findViewById<RelativeLayout>(R.id.filter_enabled_icon).visible()
            val filtersText = view!!.findViewById<TextView>(R.id.filtered_by_text)
            filtersText.text = "Locations filter enabled"
        } else {
            view!!.findViewById<RelativeLayout>(R.id.filter_enabled_icon).gone()
            view!!.findViewById<RelativeLayout>(R.id.filter_by_view).gone()
        }
    }

    /**
     * Hides the list UI and shows ChatFragment for the channel in the details container, adding it
     * to the back stack. A null URL hides the list without opening a chat.
     */
    private fun openChatDetailsFragment(channelUrl: String?) {
        view?.let {
            it.findViewById<FrameLayout>(R.id.channel_details_view).visible()
            it.findViewById<Toolbar>(R.id.message_toolbar).gone()
            it.findViewById<RelativeLayout>(R.id.chaplain_call_view).gone()
            it.findViewById<RelativeLayout>(R.id.chat_list_view).gone()
            it.findViewById<RelativeLayout>(R.id.filter_view).gone()

            it.findViewById<RelativeLayout>(R.id.filter_by_view).gone()
            it.findViewById<RelativeLayout>(R.id.filter_enabled_icon).gone()
        }

        val chatDetailsFragment = if (channelUrl != null) ChatFragment.newInstance(channelUrl) else null
        val fragmentManager = mActivity?.supportFragmentManager

        fragmentManager?.let {
            chatDetailsFragment?.let { fragment ->
                it.beginTransaction()
                        .replace(R.id.channel_details_view, fragment)
                        .addToBackStack(null)
                        .commit()
            }
        }
    }

    /**
     * Empty results, as when the prompt is dismissed, do nothing. A denial with no rationale to
     * show gets a dialog that points to the settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {

            CALL_REQUEST -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        activity?.let {
                            val dialog = DialogFactory.createSettingDialog(
                                    it,
                                    R.string.permissions_call_not_granted,
                                    R.string.permissions_call_not_granted_message
                            )
                            dialog.show()
                        }
                    }
                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callToChaplain()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Uses the replacing chaplain's phone number during a vacation, and the chaplain's own number
     * otherwise. A null number is put into the URI as the text "null".
     */
    private fun callToChaplain() {
        val chaplain = user?.chaplain
        val vacation = chaplain?.vacation
        val chaplainPhoneNumber = if(vacation==null) chaplain?.phone else vacation.replacingChaplain?.phone

        val intent = Intent(
                Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$chaplainPhoneNumber")
        try {
            // ACTION_CALL dials without confirmation and needs CALL_PHONE, so a SecurityException
            // is caught. The tracking request is sent only after the call starts, and its result
            // is ignored.
            startActivity(intent)
            // Send contact tracking
            networkService.initiateRequest(ContactMethod.Call.dataAsMap())
                    .enqueue(object : RestCallback<Void>(this) {
                        override fun onSuccess(data: Void?) {
                        }

                        override fun onFailure(error: RestError?) {
                        }
                    })
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Requires a view, since the lookup uses view!!.
     */
    private fun showInternalProgress(show: Boolean) {
        if (show) {
            view!!.findViewById<View>(R.id.internal_progress_view).visible()
        } else {
            view!!.findViewById<View>(R.id.internal_progress_view).gone()
        }
    }

    /**
     * Recording the channel lets the typing handler skip updates for the chat that is open.
     */
    override fun onItemClick(channel: CustomGroupChannel?) {
        currentOpenedChannel = channel
        openChatDetailsFragment(channel?.data?.url)
    }

    /**
     * Offers one option that flips the channel's push setting. When the setting is unknown, the
     * label reads ON but the flip is null, so nothing changes.
     */
    override fun onItemLongClick(channel: CustomGroupChannel?) {

        val isPushEnabled = channel?.data?.isPushEnabled

        lateinit var items: Array<CharSequence>
        if (isPushEnabled == true) {
            items = arrayOf("Turn push notifications OFF")
        } else {
            items = arrayOf("Turn push notifications ON")
        }

        context?.let {
            val builder = AlertDialog.Builder(it)

            builder.setTitle("Channel options")
            builder.setItems(items) { dialog, pos ->
                setChannelPushPreferences(channel?.data, isPushEnabled?.not())
            }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * The load-more row was the last one, so after it is removed, size equals its old index.
     */
    override fun onLoadMoreClick(channel: CustomGroupChannel) {
        groupChannels.remove(channel)
        sendBirdChatAdapter?.notifyItemRemoved(groupChannels.size)
        loadNextChannelList()
    }

    /**
     * Does nothing if either the status or the channel is null. The outcome is handled by
     * PushPreferenceHandler.
     */
    private fun setChannelPushPreferences(channel: GroupChannel?, pushEnabled: Boolean?) {
        pushEnabled?.let { status ->
            channel?.let {
                it.setPushPreference(status, PushPreferenceHandler(status, this, it))
            }
        }
    }

    private fun loadNextChannelList() {
        // This guard stops a second page request while one is still running. The flag is cleared
        // when the result arrives.
        if (loadNextChannels) {
            return
        }
        loadNextChannels = true
        // The count includes header rows, not only channels.
        val currentChannelsCount = groupChannels.count()

        // Example: with channelsCount 10 and 11 rows, the limit becomes 20. With 7 rows it stays
        // 10.
        if (channelsCount - currentChannelsCount <= 0) {
            channelsCount += loadNextChannelsCount
        }

        mChannelListQuery?.limit = channelsCount
        // Each result channel goes through updateListData, which re-sorts and replaces
        // groupChannels. The adapter is refilled at the end.
        mChannelListQuery?.next(GroupChannelListQuery.GroupChannelListQueryResultHandler { list, e ->
            e?.let {
                it.printStackTrace()
                loadNextChannels = false
                return@GroupChannelListQueryResultHandler
            }
            // An empty page shows a toast. The load-more row comes back only if the rows still
            // reach channelsCount.
            if (list.isEmpty()) {
                Toast.makeText(context, "Loaded all channels", Toast.LENGTH_SHORT).show()
            }

            for (channel in list) {
                updateListData(channel)
            }

            addLoadMoreItemIfNeed()

            updateNotificationCounter()

            loadNextChannels = false
            sendBirdChatAdapter?.reAddItems(groupChannels)
        })
    }

    /**
     * Posts the URLs of every channel in originalGroupChannels, not only the visible rows, as an
     * UpdateTabChatCounter event.
     */
    fun updateNotificationCounter() {
        val channelUrlList = mutableListOf<String>()
        for (channel in originalGroupChannels) {
            channel.data?.url?.let {
                channelUrlList.add(it)
            }
        }
        EventBus.getDefault().post(EventBusEvent(channelUrlList.toList(), EventBusEvent.EventType.UpdateTabChatCounter.value))
    }

    /**
     * Adds one row for each member of the channel other than the user, once the channel has more
     * than one member. Members with an empty nickname are skipped, and the rows are then sorted
     * and copied into originalGroupChannels.
     */
    internal fun updateListData(channel: GroupChannel) {
        if (channel.memberCount > 1) {
            for (member in channel.members) {
                if (member?.userId != userId.toString() && member != null) {
                    val vacation = user?.chaplain?.vacation
                    // With no vacation, the comparison uses the literal -100 instead of a
                    // replacement id. With a vacation but no replacing chaplain, it compares
                    // against "null".
                    val chaplainReplaceId = if (vacation != null) {
                        user?.chaplain?.vacation?.replacingChaplain?.id
                    } else {
                        -100
                    }

                    // A member is put under the chaplain header when their id matches the user's
                    // chaplain or the replacing chaplain. Everyone else goes under the member
                    // header.
                    if (member.userId == user?.chaplain?.id.toString() || member.userId == chaplainReplaceId.toString()) { // chaplain
                        val nickName = member.nickname
                        if (!nickName.isNullOrEmpty()) {
                            // add Header view for grouping
                            val headers = groupChannels.firstOrNull { it.type == GroupChannelType.ChaplainHeader.value }
                            if (headers == null) {
                                val header = CustomGroupChannel()
                                header.setType(GroupChannelType.ChaplainHeader.value)
                                groupChannels.add(header)
                            }
                            // add after Header view
                            val chaplain = CustomGroupChannel()
                            chaplain.data = channel
                            chaplain.setMember(member)
                            chaplain.setType(GroupChannelType.ChaplainItem.value)
                            // The name comes from messageActiveUsers, so a member not listed there
                            // sorts with a null name.
                            chaplain.fullName = getFullNameById(member.userId)
                            groupChannels.add(chaplain)
                        }
                    } else { // member
                        val nickName = member.nickname
                        if (!nickName.isNullOrEmpty()) {
                            // add Header view for grouping
                            val headers = groupChannels.firstOrNull { it.type == GroupChannelType.MemberHeader.value }
                            if (headers == null) {
                                val header = CustomGroupChannel()
                                header.setType(GroupChannelType.MemberHeader.value)
                                groupChannels.add(header)
                            }
                            // add after Header view
                            val memberItem = CustomGroupChannel()
                            memberItem.setMember(member)
                            memberItem.data = channel
                            memberItem.setType(GroupChannelType.MemberItem.value)
                            memberItem.fullName = getFullNameById(member.userId)
                            groupChannels.add(memberItem)
                        }
                    }
                }
            }
        }
        // Rows are sorted by type value and then by name, with null names first. Each header stays
        // with its rows only if its type value orders it directly before them.
        groupChannels = groupChannels.sortedWith(compareBy({ it.type }, { it.fullName })).toMutableList()
        addChannelsToOriginalList(groupChannels)
    }

    /**
     * Adds channels whose URL is not already in originalGroupChannels. Headers and the load-more
     * row have no URL and are skipped. The URL list is taken once before the loop, so only URLs
     * already present before this call are excluded.
     */
    private fun addChannelsToOriginalList(groupChannels: MutableList<CustomGroupChannel>?) {
        val originalChannelUrlList = mutableListOf<String>()

        // from current list preparing only url properties
        for (channel in originalGroupChannels) {
            channel.data?.url?.let {
                originalChannelUrlList.add(it)
            }
        }

        groupChannels?.let {
            for (channel in it) {
                val channelUrl = channel.data?.url
                if (!channelUrl.isNullOrEmpty() && !originalChannelUrlList.contains(channelUrl)) {
                    originalGroupChannels.add(channel)
                }
            }
        }
    }

    internal fun removeChannelFromOriginalList(channel: CustomGroupChannel) {
        // Removes every entry that SameChannelPredicate matches for the given channel.
        originalGroupChannels.removeAll(SameChannelPredicate(channel))
    }

    internal fun removeChannelsFromOriginalList() {
        originalGroupChannels.clear()
    }

    /**
     * Holds the id, location and name of a user whose channels may be listed. The Int id is
     * compared with SendBird's string ids through toString and toIntOrNull.
     */
    class MessageActiveUser {
        var id: Int? = null
        var locationId: Int? = null
        var name: String? = null
    }

    /**
     * Linear layout manager that ignores IndexOutOfBoundsException thrown while laying out children.
     */
    class WrapContentLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
        /**
         * If the base layout throws an IndexOutOfBoundsException, the exception is dropped and
         * this layout pass ends where it stopped.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }
}
