/*
 * Lets the user pick message recipients from a list of users loaded from the network, then passes
 * their ids to SendMessagesActivity. Every load goes through getChaplainUsers: on start, search
 * text change, swipe refresh, reconnection, filter change and filter reset. It posts the current
 * location filter, rebuilds `users` from the reply and re-marks anyone already in `selectedUsers`.
 * Adapter select and deselect callbacks and the select-all toggle keep the `isSelected` flags and
 * `selectedUsers` in step, then refresh the label and the Next item.
 */
package cca.mychaplain.ui.activities.message

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.ChaplainUsers
import cca.mychaplain.models.GetUsersRequest
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.activities.BaseActivity
import cca.mychaplain.ui.activities.LocationFilterActivity
import cca.mychaplain.ui.views.toolbars.ToolbarView
import cca.mychaplain.util.DialogFactory
import cca.mychaplain.util.SendMessageType
import cca.mychaplain.util.TimerTaskHelper

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_create_group_channel.*

import java.util.Locale

class SelectUserActivity : BaseActivity(), SelectUserAdapter.OnSelectUserAdapterListener {
    var networkService = ServiceGenerator.getNetworkAPI()
    /**
     * Shared with the adapter by reference: getChaplainUsers clears and refills this same list, so
     * the adapter shows new rows after notifyDataSetChanged.
     */
    var users: MutableList<ChaplainUsers>? = mutableListOf()
    /**
     * Kept across reloads; reply users are matched against it by id, so a selection stays marked
     * after the search text or filter changes.
     */
    var selectedUsers: MutableList<ChaplainUsers>? = mutableListOf()
    var adapter: SelectUserAdapter? = null
    /**
     * Null until onCreateOptionsMenu runs, so the safe calls that enable or disable it do nothing
     * before then.
     */
    private var nextButton: MenuItem? = null
    var timerTaskHelper: TimerTaskHelper = TimerTaskHelper()
    /**
     * Sent in GetUsersRequest; while no location filter is set it is sent empty.
     */
    var selectedFilterList: MutableList<String> = mutableListOf()
    var searchString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_group_channel)

        val toolbarView: ToolbarView = findViewById(R.id.toolbar_view)
        setup(toolbarView, "Select users", null, R.drawable.ic_arrow_left_white_24_dp)
        setSupportActionBar(toolbar_view.toolbar)

        // Runs before the menu exists, so only the label and the select-all toggle are set here.
        updateSelectedLabel()
        // The request is enqueued before the adapter is attached; the reply reaches the adapter
        // later through the shared users list.
        getChaplainUsers(searchString)

        adapter = SelectUserAdapter(users, this)

        user_list.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        user_list.adapter = adapter

        // Tapping the filter banner clears the location filter and reloads without it.
        filter_by_view.setOnClickListener {
            selectedFilterList = mutableListOf()
            filter_by_view.gone()
            filter_enabled_icon.gone()
            getChaplainUsers(searchString)
        }

        // Reloads the user list filtered by the typed text
        search_view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Stored on the activity so the reply handler, swipe refresh and reconnection all
                // reuse the latest text.
                searchString = s?.toString()
                getChaplainUsers(searchString)
            }
        })
        clear_search.setOnClickListener {
            // Setting empty text fires afterTextChanged, which reloads the unsearched list.
            search_view.setText("")
        }

        swipe_layout.setOnRefreshListener {
            getChaplainUsers(searchString)
        }
    }

    override fun connectionClose() {
        super.connectionClose()
        connection_lose_view.visible()

        // Sending stays blocked until updateSelectedLabel runs again on a selection change.
        nextButton?.isEnabled = false
    }

    override fun reConnection() {
        connection_lose_view.gone()

        getChaplainUsers(searchString)
    }

    fun setFilterView() {
        // Only the chaplain role gets the location filter; this runs after each successful load.
        if (UserRepository().isChaplainRole()) {
            filter_view.visible()

            filter_icon.setOnClickListener {
                LocationFilterActivity.launchFilterScreen(this, selectedFilterList)
            }
        } else filter_view.gone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The send screen was started with this code, so any result from it, including a cancel,
        // closes this screen.
        if (requestCode == SELECT_USER_ACTIVITY_CODE) {
            finish()
        }

        if (requestCode == LocationFilterActivity.CODE && resultCode == Activity.RESULT_OK) {
            // Expects a JSON array of strings, e.g. ["3","7"] becomes a two-id filter; a null or
            // empty extra leaves the filter and list unchanged.
            val filterArray = data?.getStringExtra("selected_id")

            if (!filterArray.isNullOrEmpty()) {
                selectedFilterList = Gson().fromJson(
                    filterArray,
                    Array<String>::class.java
                ).toMutableList()

                // An empty array "[]" hides the banner but still triggers a reload.
                if (selectedFilterList.isNotEmpty()) {
                    filter_by_view.visible()
                    filter_enabled_icon.visible()
                    filter_by_text.text = "Location filter is enabled"
                } else {
                    filter_by_view.gone()
                    filter_enabled_icon.gone()
                }
                getChaplainUsers(searchString)
            }
        }
    }

    fun getChaplainUsers(searchString: String? = null) {
        // Runs on the main thread because swipe_layout is touched here and in the callbacks.
        runOnUiThread {
            if (!swipe_layout.isRefreshing) {
                swipe_layout.isRefreshing = true
            }
            networkService.getChaplainUsers(
                GetUsersRequest(selectedFilterList)
            )?.enqueue(object : RestCallback<List<ChaplainUsers>>(this) {
                override fun onSuccess(data: List<ChaplainUsers>?) {
                    // Replies can arrive out of order, so each is filtered by the text now in the
                    // search box, not the text it was sent for.
                    val searchString = this@SelectUserActivity.searchString
                    // Cleared first so the list holds only the latest reply; with a null reply it
                    // ends empty and the placeholder shows.
                    users?.clear()

                    data?.forEach { user ->
                        if (searchString.isNullOrEmpty()) {
                            // Selection is restored by matching ids against selectedUsers.
                            selectedUsers?.forEach {
                                if (user.id == it.id) {
                                    user.isSelected = true
                                }
                            }
                            users?.add(user)

                        } else {
                            // Case-insensitive substring match on full name, e.g. "ann" keeps
                            // "Joanna Smith"; users with no full name are dropped while a search
                            // is active.
                            user.fullName?.toLowerCase(Locale.ROOT)?.let {
                                if (it.contains(searchString.toLowerCase(Locale.ROOT))) {
                                    selectedUsers?.forEach {
                                        if (user.id == it.id) {
                                            user.isSelected = true
                                        }
                                    }
                                    users?.add(user)
                                }
                            }
                        }
                    }

                    adapter?.notifyDataSetChanged()

                    setFilterView()

                    checkNoPlaceholder()

                    swipe_layout.isRefreshing = false
                }

                // The current list stays as it was; only the spinner stops.
                override fun onFailure(error: RestError?) {
                    Toast.makeText(this@SelectUserActivity, error?.message, Toast.LENGTH_SHORT)
                        .show()

                    swipe_layout.isRefreshing = false
                }
            })
        }
    }

    fun checkNoPlaceholder() {
        if (users.isNullOrEmpty()) {
            no_chat_placeholder.visible()
        } else {
            no_chat_placeholder.gone()
        }
    }

    private fun openSendMessagesActivity(users: List<ChaplainUsers>?) {
        // Ids are sent as strings, e.g. 12 and 40 become ["12","40"].
        val ids = mutableListOf<String>()
        users?.forEach { user ->
            ids.add(user.id.toString())
        }

        val intent = Intent(this, SendMessagesActivity::class.java)
        intent.putExtra("type", SendMessageType.SendToList.value)
        intent.putStringArrayListExtra("userIds", ArrayList(ids))
        // Started for a result so onActivityResult can close this screen when the send screen
        // returns.
        startActivityForResult(intent, SELECT_USER_ACTIVITY_CODE)
    }

    private fun updateSelectedLabel() {

        // One toggle serves both actions: with any selection it deselects all, otherwise it
        // selects all.
        if (selectedUsers?.size ?: 0 > 0) {
            selected_label.text = "Selected ${selectedUsers?.size}"
            all_selector.text = "Deselect all"
            all_selector.setOnClickListener {
                deselectAll()
            }
        } else {
            selected_label.text = ""
            all_selector.text = "Select all"
            all_selector.setOnClickListener {
                selectAll()
            }
        }

        nextButton?.isEnabled = selectedUsers?.size ?: 0 > 0
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_select_users, menu)

        // Takes the first item in menu_select_users as the Next button.
        nextButton = menu.getItem(0)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.button_next) {
            // Caps recipients at 100; with 101 selected an error dialog shows and nothing is sent.
            if (selectedUsers?.size ?: 0 > 100) {
                val dialog: Dialog? = DialogFactory.createSimpleOkErrorDialog(
                    this,
                    "Error",
                    "Maximum allowed number of selected users: 100"
                )
                dialog?.show()
            } else {
                openSendMessagesActivity(selectedUsers)
            }
            return true
        }

        // Any other item, such as the toolbar's back arrow, leaves the screen.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun selectAll() {
        // Earlier selections outside the current, possibly searched, list are dropped here.
        selectedUsers?.clear()

        users?.forEach { user ->
            if (user.messageEnabled) {
                user.isSelected = true
                selectedUsers?.add(user)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelectedLabel()
    }

    private fun deselectAll() {
        // Clears selections outside the shown list too, not only the visible rows.
        selectedUsers?.clear()

        users?.forEach { user ->
            user.isSelected = false
        }
        adapter?.notifyDataSetChanged()
        updateSelectedLabel()
    }

    override fun onUserDeSelect(item: ChaplainUsers?, position: Int) {
        item?.let {
            // Looked up by id in the current list before clearing its flag.
            users?.firstOrNull { it.id == item.id }?.let {
                it.isSelected = false

                // Removed by id, since selectedUsers may hold an object from an earlier reply than
                // the shown row.
                val index =
                    selectedUsers?.indexOfFirst {
                        it.id == item.id
                    }

                index?.let {
                    selectedUsers?.removeAt(index)
                }
            }
        }

        adapter?.notifyItemChanged(position)
        updateSelectedLabel()
    }

    override fun onUserSelect(item: ChaplainUsers?, position: Int) {
        item?.let {
            // Matched by equality, and that same object goes into selectedUsers, so both lists
            // share its isSelected flag.
            users?.firstOrNull { it == item }?.let {
                it.isSelected = true
                selectedUsers?.add(it)
            }
        }

        adapter?.notifyItemChanged(position)
        updateSelectedLabel()
    }

    companion object {
        /**
         * Request code for the send screen, checked in onActivityResult.
         */
        const val SELECT_USER_ACTIVITY_CODE = 1020
    }
}
