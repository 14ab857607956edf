/*
 * Shows the user's past video calls from the server and supports search, filtering,
 * swipe-to-delete with undo, clearing everything, paging and calling someone back. onResume and a
 * successful return from the filter screen both call getCallHistoryEnqueue. It builds a request
 * from the search string and the filter fields, and hands the response to callHistoryCallback,
 * while the adapter's load-more click pages through loadMoreEnqueue and loadMoreCallback. The
 * items list is shared by the adapter, deleteItemById and launchVideoChat, so adapter positions
 * must stay valid indexes into it. checkPlaceholderVisibility builds a new adapter over items
 * whenever the list is non-empty.
 */
package cca.mychaplain.ui.activities.tokbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.extension.confirmAlert
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.EventBusEvent
import cca.mychaplain.models.HistoryOfCallResponse.HistoryOfCallResponseViewModel
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.NetworkService
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.services.Pref
import cca.mychaplain.ui.activities.BaseActivity
import cca.mychaplain.ui.activities.tokbox.call.VideoCallActivity
import cca.mychaplain.ui.activities.tokbox.models.HistoryOfCalRequest
import cca.mychaplain.ui.activities.tokbox.models.VideoChatUser
import cca.mychaplain.ui.adapters.HistoryOfCallAdapter
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView
import cca.mychaplain.util.HistoryFilterType
import cca.mychaplain.util.TimerTaskHelper

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

class CallHistoryActivity :
    BaseActivity(),
    HistoryOfCallAdapter.OnHistoryCallClick {

    /**
     * Obtained once when the activity is constructed and reused for every history, paging and
     * clear request.
     */
    var networkService: NetworkService = ServiceGenerator.getNetworkAPI()
    /**
     * Nullable list; deleteAll swaps in a new empty list, so anything still holding the old
     * reference stops seeing changes.
     */
    var items: MutableList<HistoryOfCallResponseViewModel>? = mutableListOf()
    var adapter: HistoryOfCallAdapter? = null
    var timerTaskHelper = TimerTaskHelper()
    /**
     * Kept so a second swipe-delete can dismiss the snackbar of the previous one before showing
     * its own.
     */
    private var deleteSnackBar: Snackbar? = null
    /**
     * Sent as the search term with both the first-page request and every load-more request.
     */
    var searchString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history)
        // Resets the stored notification count to 0 and posts an EventBus event so other views
        // listening for UpdateNotificationViews can refresh.
        markAsReadNotificationCounter()
        val toolbar = findViewById<TransparentToolbarView>(R.id.toolbar_view)
        setup(toolbar, "Call History", R.color.colorPrimary, R.drawable.ic_back)

        findViewById<AppCompatAutoCompleteTextView>(R.id.search_view).addTextChangedListener(searchTextWatcher(this))
        // Clearing search empties the field, hides the search UI and brings back the toolbar and
        // search icon.
        findViewById<RelativeLayout>(R.id.clear_search).setOnClickListener {
            findViewById<AppCompatAutoCompleteTextView>(R.id.search_view).setText("")
            findViewById<AppCompatAutoCompleteTextView>(R.id.search_view).gone()
            findViewById<RelativeLayout>(R.id.search_no_action_icon).gone()
            findViewById<TransparentToolbarView>(R.id.toolbar_view).visible()
            findViewById<RelativeLayout>(R.id.search_icon).visible()
            hideKeyboard()
        }

        findViewById<RelativeLayout>(R.id.filter_icon).setOnClickListener {
            // The current filter state is passed in so the filter screen can start from it; its
            // answer returns through onActivityResult with CallHistoryFilterScreen.CODE.
            CallHistoryFilterScreen.launchCallHistoryFilterScreen(
                this@CallHistoryActivity,
                selectedFilterIdList,
                selectedFilterNamesList,
                filterByDate,
                callTypeFilter
            )
        }

        findViewById<RecyclerView>(R.id.call_history_list).apply {
            // Uses the nested layout manager that ignores index errors during layout.
            layoutManager = WrapContentLinearLayoutManager(this@CallHistoryActivity)
        }

        val swipeHandler = CallHistorySwipeHandler(this, this)

        findViewById<RelativeLayout>(R.id.menu_icon).setOnClickListener(menuIconListener(this))
        findViewById<RelativeLayout>(R.id.search_icon).setOnClickListener(searchIconListener(this))

        // Attaches the swipe handler, built with this activity, to the history list.
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.call_history_list))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK answer from the filter screen changes filters; other results and
        // request codes are ignored here.
        if (requestCode == CallHistoryFilterScreen.CODE && resultCode == Activity.RESULT_OK) {
            val selectedLocationIds = data?.getStringExtra("selected_id")
            // Each list extra is a JSON string array; a missing or empty extra keeps the previous
            // list rather than clearing it.
            selectedLocationIds?.let { item ->
                if (item.isNotEmpty()) {
                    selectedFilterIdList = Gson().fromJson(item, Array<String>::class.java).toMutableList()
                }
            }
            val selectedLocationNames = data?.getStringExtra("selected_names")
            selectedLocationNames?.let { item ->
                if (item.isNotEmpty()) {
                    selectedFilterNamesList = Gson().fromJson(item, Array<String>::class.java).toMutableList()
                }
            }
            val dateFilter = data?.getStringExtra("selected_date")
            // Unlike the other extras, a missing or empty date extra does not keep the old date
            // filter but switches it off.
            if (!dateFilter.isNullOrEmpty()) {
                filterByDate = Gson().fromJson(dateFilter, HistoryOfCalRequest.FilterByDateClass::class.java)
            } else {
                filterByDate.isEnabled = false
            }
            val selectedFilterType = data?.getStringExtra("selected_call_type")
            selectedFilterType?.let { item ->
                if (item.isNotEmpty()) {
                    callTypeFilter = Gson().fromJson(item, HistoryFilterType::class.java)
                }
            }

            // The filter icon is refreshed first, then the list is reloaded from the first page
            // with the new filters.
            updateFilterView()
            getCallHistoryEnqueue()
        }
    }

    private var selectedFilterIdList: MutableList<String> = mutableListOf()
    private var selectedFilterNamesList: MutableList<String> = mutableListOf()
    private var callTypeFilter: HistoryFilterType = HistoryFilterType.ShowAll
    private var filterByDate: HistoryOfCalRequest.FilterByDateClass =
        HistoryOfCalRequest.FilterByDateClass().apply { isEnabled = false }

    private fun updateFilterView() {
        // The icon shows if any filter differs from its default, e.g. no ids or names and ShowAll,
        // but with the date filter enabled, still shows it.
        if (selectedFilterIdList.isNullOrEmpty() &&
            selectedFilterNamesList.isNullOrEmpty() &&
            callTypeFilter == HistoryFilterType.ShowAll &&
            filterByDate.isEnabled != true
        ) {
            findViewById<RelativeLayout>(R.id.filter_enabled_icon).gone()
        } else {
            findViewById<RelativeLayout>(R.id.filter_enabled_icon).visible()
        }
    }

    override fun onResume() {
        super.onResume()
        getCallHistoryEnqueue()
    }

    /**
     * Any IndexOutOfBoundsException thrown during child layout is caught and dropped, so a layout
     * pass against stale positions leaves the list as it is instead of crashing.
     */
    class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                // Index errors raised during layout are ignored
            }
        }
    }

    /**
     * Gathers every swipe-deleted item.
     */
    var deleteItems = mutableListOf<HistoryOfCallResponseViewModel>()

    /**
     * position must be a valid index into items. The row is removed from the list and the adapter
     * right away, and the snackbar gets the position and item so deleteItemCallback and the UNDO
     * listener can act on them.
     */
    fun deleteItemById(position: Int) {
        if (deleteSnackBar?.isShown == true) {
            deleteSnackBar?.dismiss()
        }

        val item = items?.get(position)
        item?.let {
            deleteItems.add(it)
        }
        items?.removeAt(position)

        adapter?.notifyItemRemoved(position)
        // When rows remain, this also replaces the adapter with a fresh one over items.
        checkPlaceholderVisibility()

        deleteSnackBar =
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.snack_bar_layout), "Deleted", Snackbar.LENGTH_LONG).addCallback(
                deleteItemCallback(this@CallHistoryActivity, position, item)
            ).setBackgroundTint(ContextCompat.getColor(this@CallHistoryActivity, R.color.snack_bar_background))
                .setActionTextColor(ContextCompat.getColor(this@CallHistoryActivity, R.color.snack_bar_text_color))
                .setAction("UNDO", deleteItemUndoListener)

        deleteSnackBar?.let {
            // Flattens the snackbar and gives it the rounded background drawable.
            it.view.elevation = 0f
            it.view.background = resources.getDrawable(R.drawable.round_snack_bar, null)
        }

        deleteSnackBar?.show()
    }

    fun deleteAll() {
        runOnUiThread {
            progressBar(true)
            // On success both the list and the adapter are emptied, and initViews then shows the
            // empty placeholder; on failure only the progress indicator is hidden.
            networkService.clearCallHistory()?.enqueue(object : RestCallback<Void>(this@CallHistoryActivity) {
                override fun onSuccess(data: Void?) {
                    progressBar(false)
                    items = mutableListOf()
                    adapter?.clear()
                    initViews()
                }

                override fun onFailure(error: RestError?) {
                    progressBar(false)
                }
            })
        }
    }

    /**
     * Hides the progress indicator after its delay and switches between list and placeholder based
     * on items.
     */
    fun initViews() {
        progressBar(false)
        checkPlaceholderVisibility()
    }

    fun checkPlaceholderVisibility() {
        if (items.isNullOrEmpty()) {
            findViewById<TextView>(R.id.empty_view_title).visible()
            findViewById<RecyclerView>(R.id.call_history_list).gone()
        } else {
            findViewById<RecyclerView>(R.id.call_history_list).visible()
            findViewById<TextView>(R.id.empty_view_title).gone()
            adapter = HistoryOfCallAdapter(this@CallHistoryActivity, items, this)
            findViewById<RecyclerView>(R.id.call_history_list).adapter = adapter
        }
    }

    private fun markAsReadNotificationCounter() {
        Pref.notificationCount = 0
        EventBus.getDefault().post(EventBusEvent(null, EventBusEvent.EventType.UpdateNotificationViews.value))
    }

    /**
     * Only the UI work runs on the UI thread. The request is enqueued from the calling thread, and
     * its null last-item id asks for the first page of LOAD_ITEMS_COUNT items.
     */
    fun getCallHistoryEnqueue() {
        runOnUiThread {
            progressBar(true)
            adapter?.clear()
        }
        networkService.getHistoryOfCall(
            HistoryOfCalRequest(
                LOAD_ITEMS_COUNT,
                null,
                searchString,
                filterByDate,
                getFilterType(),
                selectedFilterIdList
            )
        )?.enqueue(callHistoryCallback(this@CallHistoryActivity, this@CallHistoryActivity))
    }

    /**
     * Holds the last call-confirmation dialog so onItemClick can tell whether one is already on
     * screen.
     */
    var anyAlert: AlertDialog? = null

    /**
     * The flag is set before loading because loadMoreEnqueue sends nothing while it is false.
     */
    override fun onLoadMoreClick(lastItemId: Int?) {
        startLoadMoreEnqueue = true
        loadMoreEnqueue(lastItemId)
    }

    var popupWindow: PopupWindow? = null
    var popupIsOpened = false
    override fun onItemClick(position: Int) {
        // While a confirmation dialog is showing, further taps do nothing, so repeated taps cannot
        // stack dialogs.
        anyAlert?.let {
            if (it.isShowing) return
        }
        val dialog = AlertDialog.Builder(this@CallHistoryActivity).create()
        // The first lambda does nothing; the second starts the call for the tapped position.
        confirmAlert(
            this@CallHistoryActivity,
            dialog,
            "Video call",
            "Are you sure?",
            {},
            {
                launchVideoChat(position)
            },
            "No",
            "Yes"
        )
        anyAlert = dialog
    }

    /**
     * Calls the other party of the record, e.g. callerId 7 while the user's id is 7 calls the
     * receiver, and any other callerId calls the caller.
     */
    private fun launchVideoChat(position: Int) {
        val item = items?.get(position)
        val videoChatUser = VideoChatUser()

        val caller = item?.callerId
        val userId = UserRepository().user.id
        if (item != null && caller == userId) {
            videoChatUser.fullName = item.receiverFullName
            videoChatUser.id = item.receiverId
            videoChatUser.imageUrl = item.receiverImageUrl
        } else {
            videoChatUser.fullName = item?.callerFullName
            videoChatUser.id = item?.callerId
            videoChatUser.imageUrl = item?.callerImageUrl
        }

        VideoCallActivity.launchAsCallerCallScreen(
            this@CallHistoryActivity,
            videoChatUser
        )
    }

    /**
     * Only onLoadMoreClick sets this flag in the shown code, and loadMoreEnqueue checks it before
     * sending.
     */
    var startLoadMoreEnqueue = false
    /**
     * Same request as the first page, except it passes lastItemId so the server can return the
     * items after that one.
     */
    private fun loadMoreEnqueue(lastItemId: Int?) {
        progressBar(true)
        if (startLoadMoreEnqueue) {
            networkService.getHistoryOfCall(
                HistoryOfCalRequest(
                    LOAD_ITEMS_COUNT,
                    lastItemId,
                    searchString,
                    filterByDate,
                    getFilterType(),
                    selectedFilterIdList
                )
            )?.enqueue(loadMoreCallback(this@CallHistoryActivity, this@CallHistoryActivity))
        }
    }

    /**
     * Every value other than ShowAll is sent as ShowMissed.value, e.g. a missed-only filter maps
     * to ShowMissed.value.
     */
    private fun getFilterType(): Int {
        return if (callTypeFilter == HistoryFilterType.ShowAll) HistoryFilterType.ShowAll.value else HistoryFilterType.ShowMissed.value
    }

    /**
     * Showing is immediate, but hiding is posted 500 ms later on the looper of the calling thread.
     */
    fun progressBar(show: Boolean) {
        if (show) {
            findViewById<RelativeViewWithLoader>(R.id.progress_bar).showProgressBar(true)
        } else {
            Handler().postDelayed(
                {
                    findViewById<RelativeViewWithLoader>(R.id.progress_bar).showProgressBar(false)
                },
                500
            )
        }
    }

    companion object {
        /**
         * Page size used for both the first-page request and every load-more request.
         */
        const val LOAD_ITEMS_COUNT = 50
    }
}
