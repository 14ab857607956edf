/*
 * Shows the user's request history as a paged list, fetched fifteen records at a time, with a
 * sort-direction toggle and a contact-method filter. Every load goes through loadHistoryEnqueue,
 * which uses the size of the items list as the offset of the next request. Sort changes, filter
 * changes and reconnection pass fullReload, which clears the list and starts again from offset 0.
 * A reload counter is captured with each request so that replies to superseded requests are
 * ignored. Tapping a record that has a request type opens its contact screen.
 */
package cca.mychaplain.ui.activities.history

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.HistoryRecords
import cca.mychaplain.models.RequestHistory
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.NetworkService
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.activities.BaseActivity
import cca.mychaplain.ui.activities.RequestContactActivity
import cca.mychaplain.ui.adapters.ConnectionHistoryAdapter
import cca.mychaplain.ui.helpers.ContactMethod
import cca.mychaplain.ui.listeners.EndlessRecyclerViewScrollListener
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView

class ConnectionHistoryActivity : BaseActivity(), ConnectionHistoryAdapter.OnConnectionHistoryListener,
    SelectConnectionTypeDialog.SelectConnectionTypeListener {

    var adapter: ConnectionHistoryAdapter? = null
    private var networkService: NetworkService = ServiceGenerator.getNetworkAPI()
    /**
     * This same list instance is handed to the adapter, and the activity reads it for the paging
     * offset, the empty state and item clicks.
     */
    var items: MutableList<RequestHistory>? = mutableListOf()
    private var contactMethod: ContactMethod? = null
    /**
     * The sort direction is sent with each request. It starts true and flips on each tap of the
     * sort button, and each flip triggers a full reload.
     */
    private var isDescending = true
    // Counts full reloads, so a reply sent for an earlier order or filter is dropped.
    private var reloads = 0

    /**
     * When no filter is chosen, -1 is sent as the contact method.
     */
    private val selectedContactMethodId: Int
        get() = contactMethod?.value ?: -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_request_history)

        val toolbar = findViewById<TransparentToolbarView>(R.id.toolbar_view)
        setup(
            toolbar = toolbar,
            text = resources.getString(R.string.title_request_history),
            color = R.color.colorPrimary,
            navigationIcon = R.drawable.ic_back
        )

        // Empty view title
        val mTitleEmptyView = findViewById<TextView>(R.id.empty_view_title)
        mTitleEmptyView.text = getString(R.string.message_empty_request_history)

        // View adapter
        adapter = ConnectionHistoryAdapter(this, items, this)

        // Connect adapter to view
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val mRecyclerView = findViewById<RecyclerView>(R.id.history_list)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = adapter
        findViewById<RecyclerView>(R.id.history_list).addOnScrollListener(
            object : EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // The offset is the number of records already held, not the page number the
                    // listener supplies. After one page of 15, the next request asks for 15 more
                    // starting at 15.
                    loadHistoryEnqueue(items?.size ?: 0)
                }
            })

        // Load first Items
        loadHistoryEnqueue(items?.size ?: 0)

        findViewById<CardView>(R.id.sort_button).setOnClickListener {
            if (isDescending) {
                isDescending = false
                findViewById<ImageView>(R.id.sort_icon).setImageResource(R.drawable.ic_arrow_down)
            } else {
                isDescending = true
                findViewById<ImageView>(R.id.sort_icon).setImageResource(R.drawable.ic_arrow_up)
            }
            loadHistoryEnqueue(fullReload = true)
        }

        findViewById<CardView>(R.id.filter_button).setOnClickListener {
            SelectConnectionTypeDialog.configSelectConnectionTypeDialog(contactMethod)
                .setListener(this)
                .show(supportFragmentManager)
        }
    }

    override fun reConnection() {
        findViewById<RelativeLayout>(R.id.connection_lose_view).gone()
        loadHistoryEnqueue(fullReload = true)
    }

    override fun connectionClose() {
        super.connectionClose()
        findViewById<RelativeLayout>(R.id.connection_lose_view).visible()
    }

    private fun loadHistoryEnqueue(itemsAlreadyLoaded: Int = 0, fullReload: Boolean = false) {

        // A full reload always comes with the default offset 0, so the list is emptied first to
        // keep the offset and the shown rows in step.
        if (fullReload) {
            reloads++
            items?.clear()
            adapter?.notifyDataSetChanged()
        }

        // The spinner appears only when nothing is on screen, so loading further pages leaves the
        // existing rows visible.
        if (items.isNullOrEmpty()) {
            findViewById<RelativeViewWithLoader>(R.id.progress_bar).showProgressBar(true)
        }

        // For example, if the user taps sort twice quickly, reloads goes 1 then 2, and the reply
        // carrying sentAt 1 is dropped.
        val sentAt = reloads
        networkService.getRequestHistory(
            maxCount = LOAD_COUNT_PER_REQUEST,
            canCount = itemsAlreadyLoaded,
            descending = this.isDescending,
            contactMethod = selectedContactMethodId
        ).enqueue(object : RestCallback<HistoryRecords>(this) {
            override fun onSuccess(data: HistoryRecords?) {
                if (sentAt != reloads) return
                // A null or empty page leaves the current contents untouched. An empty list then
                // shows the empty view below.
                data?.data?.takeIf { it.isNotEmpty() }?.let { data ->
                    if (itemsAlreadyLoaded == 0) {
                        // An offset of 0 marks a first page, from the initial load or a full
                        // reload, so it replaces the contents. Later pages are appended instead.
                        adapter?.reInitItems(data)
                    } else {
                        adapter?.addItems(data)
                    }
                }

                findViewById<RelativeViewWithLoader>(R.id.progress_bar).showProgressBar(false)

                // This check runs after the adapter update, so the empty view reflects the list as
                // it stands once this reply has been applied.
                if (items.isNullOrEmpty()) {
                    findViewById<RelativeLayout>(R.id.empty_view).visible()
                } else {
                    findViewById<RelativeLayout>(R.id.empty_view).gone()
                }
            }

            override fun onFailure(error: RestError?) {
                findViewById<RelativeViewWithLoader>(R.id.progress_bar).showProgressBar(false)
            }
        })
    }

    override fun onItemSelect(position: Int) {
        // The position comes from the adapter and indexes the shared list directly.
        val item = items?.get(position)

        // Only records with a request type open the contact screen, with the record passed under
        // the extra key "requestHistory".
        if (item?.requestType != null) {
            val intent = Intent(this, RequestContactActivity::class.java)
            intent.putExtra("requestHistory", item)
            startActivity(intent)
        }
    }

    override fun onConnectionTypeSelect(type: ContactMethod) {

        // Choosing the already-active method clears the filter. Choosing any other method replaces
        // it, and the indicator icon follows.
        if (contactMethod == type) {
            contactMethod = null
            findViewById<RelativeLayout>(R.id.filter_enabled_icon).gone()
        } else {
            contactMethod = type
            findViewById<RelativeLayout>(R.id.filter_enabled_icon).visible()
        }

        loadHistoryEnqueue(fullReload = true)
    }

    companion object {
        /**
         * This is the page size sent as maxCount on every request.
         */
        const val LOAD_COUNT_PER_REQUEST = 15
    }
}
