/*
 * Shows a searchable list of locations fetched from the network, lets the user pick several, and
 * returns the picks to the caller. Callers start it through the companion launchers with a JSON
 * array of ids already chosen. onCreate reads those ids and runs the first fetch; after that,
 * every search edit, swipe or reconnection calls refresh, which empties the lists and fetches
 * again. One mutable list, locations, holds every row, and each row's type marks it as a
 * selectable row, a copy of a chosen row, or the header of a group. The adapter's callbacks edit
 * that list, sort it by type and pass it back to the adapter, and leaving the screen returns the
 * ids and names of the chosen copies as JSON.
 */
package cca.mychaplain.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.LocationClass
import cca.mychaplain.models.MyLocationResponse
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.adapters.message.LocationListAdapter
import cca.mychaplain.ui.fragments.BaseFragment
import cca.mychaplain.util.LocationListType
import cca.mychaplain.util.TimerTaskHelper
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_location_filter.*
import retrofit2.Call

/**
 * Passes itself to LocationListAdapter as the listener, so the adapter calls the onItem methods
 * below.
 */
class LocationFilterActivity : BaseActivity(),LocationListAdapter.LocationListListener{
    private var adapter : LocationListAdapter? = null
    private var networkService = ServiceGenerator.getNetworkAPI()
    /**
     * Ids and names from the latest reply, kept in step; refresh replaces both before each fetch.
     */
    private var locationIds: MutableList<String> = ArrayList()
    private var locationNames: MutableList<String> = ArrayList()
    var locations: MutableList<LocationClass>? = mutableListOf()
    /**
     * Ids to show as chosen. They come from the launch intent, addItemToList checks each new row
     * against them, and onItemDeselect and onItemDeselectAll remove from them; onItemSelect does
     * not add to them.
     */
    private var selectedLocationsId: MutableList<String> = arrayListOf()
    private var timerTaskHelper = TimerTaskHelper()
    var searchString = ""
    /**
     * The request in flight, kept so that the next fetch can cancel it.
     */
    private var locationsCall: Call<MyLocationResponse>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_filter)
        // A JSON array of strings written by launchFilterScreen; if it is missing or empty,
        // nothing starts out chosen.
        val selectedLocationsListString = intent.getStringExtra("selectedItems")
        if (!selectedLocationsListString.isNullOrEmpty()) {
            val selectedLocationsList = Gson().fromJson(selectedLocationsListString, Array<String>::class.java).toList()
            selectedLocationsId = selectedLocationsList.toMutableList()
        }
        setup(toolbar_view, "Location", R.color.colorPrimary, R.drawable.ic_back)
        location_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        search_view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                timerTaskHelper = TimerTaskHelper()
                searchString = s?.toString() ?: ""
                // Each edit reloads the list with the new text, and that includes the clearing
                // done by clear_search.
                refresh()
            }
        })

        clear_search.setOnClickListener {
            // Setting empty text fires afterTextChanged, so this also reloads the unfiltered list.
            search_view.setText("")
            search_view.gone()
            search_no_action_icon.gone()
            toolbar_view.visible()
            search_icon.visible()
            hideKeyboard()
        }

        filter_button.setOnClickListener {
            // onBackPressed is what delivers the result, so both this button and the system back
            // return the choices.
            onBackPressed()
        }

        swipe_layout.setOnRefreshListener {
            refresh()
        }

        search_icon.setOnClickListener {
            search_view.visible()
            search_no_action_icon.visible()
            toolbar_view.gone()
            search_icon.gone()
            search_view.requestFocus()
        }
        reset_button.setOnClickListener {
            onItemDeselectAll()
            hideKeyboard()
        }

        // Shows the spinner until onSuccess or onFailure of the first fetch turns it off.
        swipe_layout.isRefreshing = true
        getLocationListEnqueue()
    }
    /**
     * Undoes the view swap made by connectionClose and reloads the list.
     */
    override fun reConnection() {
        connection_lose_view.gone()
        toolbar_action_view.visible()
        refresh()
    }
    /**
     * Hides the toolbar actions and shows the lost-connection view.
     */
    override fun connectionClose() {
        super.connectionClose()
        connection_lose_view.visible()
        toolbar_action_view.gone()
    }
    override fun onBackPressed() {
        // The chosen locations are the DeselectItemView copies, not the checked rows. For example,
        // choosing ids 3 and 7 gives selected_id the JSON array of "3" and "7", with the names in
        // the same order.
        val selectedLocations = locations?.filter { it.type == LocationListType.DeselectItemView}
        val selectedLocationsIds = Gson().toJson(selectedLocations?.map { it.id })
        val selectedLocationsNames = Gson().toJson(selectedLocations?.map { it.name })

        val resultIntent = Intent()
        resultIntent.putExtra("selected_id", selectedLocationsIds)
        resultIntent.putExtra("selected_names", selectedLocationsNames)
        // The result is RESULT_OK even when nothing is chosen; it reaches the caller under request
        // code CODE.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    fun refresh() {
        // Runs the reset on the UI thread, since it changes views.
        runOnUiThread {
            location_list.gone()
            // selectedLocationsId is not reset, so any of its ids that come back in the new reply
            // are chosen again.
            locations = mutableListOf()
            locationIds = mutableListOf()
            locationNames = mutableListOf()

            adapter?.reAddItems(locations)
            getLocationListEnqueue()
        }
    }

    private fun getLocationListEnqueue() {
        // A reply to an earlier request, e.g. for text typed before, would add to the lists reset
        // for this one, so that request is cancelled.
        locationsCall?.cancel()
        locationsCall = networkService.getMyLocations(searchString)
        locationsCall?.enqueue(object : RestCallback<MyLocationResponse>(this) {

            override fun onSuccess(data: MyLocationResponse?) {
                swipe_layout.isRefreshing = false
                // locationIds and locationNames are filled in step, so the same index refers to one
                // location in both lists. A null field becomes the text "null".
                data?.items?.forEach { item ->
                    locationIds.add(item.locationId.toString())
                    locationNames.add(item.locationName.toString())
                }
                if (!locationNames.isNullOrEmpty()){
                    location_list.visible()
                    no_item_placeholder.gone()

                    locationIds.forEachIndexed { index,id ->
                        val title = locationNames[index]
                        val location = LocationClass()
                        location.id = id
                        location.name = title
                        location.type = LocationListType.SelectItemView
                        // Adding the rows one at a time lets addItemToList reselect a preselected
                        // id as soon as its row appears.
                        addItemToList(location)
                    }

                    // A new adapter is built on each successful load. While the loop above runs,
                    // adapter is still the previous one, or null on the first load, so the
                    // reAddItems calls made from onItemSelect go to that one.
                    adapter = LocationListAdapter(locations, this@LocationFilterActivity)
                    location_list.adapter = adapter
                    adapter?.notifyDataSetChanged()

                } else {
                    location_list.gone()
                    no_item_placeholder.visible()
                }
            }

            override fun onFailure(error: RestError?) {
                // Only the spinner is stopped; after a refresh the list stays hidden and the
                // placeholder keeps its last state.
                swipe_layout.isRefreshing = false
            }

        })

    }

    /**
     * Appends a row, adding a SelectActionView header first if none exists yet, then reselects
     * each row whose id is in selectedLocationsId. The loop walks a copy because onItemSelect adds
     * rows and replaces locations, and the index is looked up in the current list. onItemSelect
     * skips checked rows, so repeated passes add no duplicates. Example: with "7" preselected and
     * rows 3 then 7, the pass after 3 finds no match, and the pass after 7 checks it and adds its
     * copy and the DeselectActionView header.
     */
    private fun addItemToList(item: LocationClass) {
        if (locations?.none { it.type == LocationListType.SelectActionView } == true){
            locations?.add(LocationClass().apply {
                type = LocationListType.SelectActionView
            })
            locations?.add(item)
        } else {
            locations?.add(item)
        }
        locations?.toList()?.forEach { location ->
            selectedLocationsId.forEach {
                if (location.id == it){
                    onItemSelect(location, locations!!.indexOf(location))
                }
            }
        }
    }
    /**
     * Sets the flag only on the DeselectItemView row that comes last in list order and clears it
     * on the others. It must run after sorting, so that the flag follows the final order.
     */
    private fun markLastDeselectItemView() {
        val deselectItems = locations?.filter {
            it.type == LocationListType.DeselectItemView
        }
        deselectItems?.forEach {
            it.lastDeselectItemView = false
        }
        if (!deselectItems.isNullOrEmpty()) {
            locations?.last {
                it.type == LocationListType.DeselectItemView
            }?.lastDeselectItemView = true
        }
    }
    //override functions
    override fun onItemSelect(item: LocationClass?, position: Int) {
        // Only an unchecked row is selected, so a second call for the same row does nothing.
        // position must point at this row in the current locations, because the check mark is set
        // there rather than on item.
        if (item != null && !item.isChecked) {
            locations?.get(position)?.isChecked = true
            locations?.add(LocationClass().apply {
                id = item.id
                name = item.name
                isChecked = true
                type = LocationListType.DeselectItemView
            })
            // Only one DeselectActionView header is kept, however many rows are chosen.
            if (locations?.none { it.type == LocationListType.DeselectActionView } == true) {
                locations?.add(LocationClass().apply {
                    type = LocationListType.DeselectActionView
                })
            }
            // keep the list grouped by view type
            locations = locations?.sortedWith(compareBy<LocationClass> { it.type })?.toMutableList()

            markLastDeselectItemView()

            adapter?.reAddItems(locations)
        }
    }

    override fun onItemSelectAll() {
        // filter returns a new list, so adding to locations inside forEach is allowed. Only
        // unchecked selectable rows get a copy, so rows already chosen are not doubled.
        locations?.filter { !it.isChecked && it.type == LocationListType.SelectItemView }?.forEach {
            locations?.add(LocationClass().apply {
                id = it.id
                name = it.name
                isChecked = true
                type = LocationListType.DeselectItemView
            })
            it.isChecked = true
        }
        if (locations?.none { it.type == LocationListType.DeselectActionView } == true) {
            locations?.add(LocationClass().apply {
                type = LocationListType.DeselectActionView
            })
        }
        locations = locations?.sortedWith(compareBy<LocationClass> { it.type })?.toMutableList()

        markLastDeselectItemView()

        adapter?.reAddItems(locations)
    }

    override fun onItemDeselect(item: LocationClass?, position: Int) {
        // Tapping a chosen copy removes just that row; otherwise every copy with the item's id is
        // removed. In both cases the DeselectActionView header is removed once no copy remains.
        if (item != null && item.type == LocationListType.DeselectItemView) {
            locations?.removeAt(locations?.indexOf(item) ?: 0)
            if (locations?.filter { it.type == LocationListType.DeselectItemView }.isNullOrEmpty()) {
                locations?.removeAll { it.type == LocationListType.DeselectActionView }
            }
        } else {
            locations?.filter { it.type == LocationListType.DeselectItemView }
                    ?.filter { it.id == item?.id }
                    ?.forEach { locations?.remove(it) }
            if (locations?.filter { it.type == LocationListType.DeselectItemView }.isNullOrEmpty()) {
                locations?.removeAll { it.type == LocationListType.DeselectActionView }
            }
        }
        // Unchecks every row sharing the id, including the SelectItemView row, so it can be
        // selected again. A deselected incoming id is dropped, so a refresh does not reselect it.
        locations?.filter { it.id == item?.id }
                ?.forEach { it.isChecked = false }
        selectedLocationsId.removeAll { it == item?.id }
        locations = locations?.sortedWith(compareBy<LocationClass> { it.type })?.toMutableList()

        markLastDeselectItemView()
        adapter?.reAddItems(locations)
    }

    override fun onItemDeselectAll() {
        // Emptying the incoming ids stops a later refresh from choosing them again.
        selectedLocationsId = arrayListOf()
        locations?.removeAll {
            it.type == LocationListType.DeselectItemView || it.type == LocationListType.DeselectActionView
        }
        locations?.filter { it.isChecked }?.forEach { it.isChecked = false }
        // markLastDeselectItemView is not called here, since no DeselectItemView rows remain.
        locations = locations?.sortedWith(compareBy<LocationClass> { it.type })?.toMutableList()

        adapter?.reAddItems(locations)
    }

    companion object {
        /**
         * The request code passed to startActivityForResult, which the caller matches when the
         * result comes back.
         */
        const val CODE = 200
        /**
         * There are two launchers, one for a fragment and one for an activity, so the result goes
         * back to whichever one started the screen. Both pass the current picks as a JSON array
         * under selectedItems.
         */
        fun launchFilterScreen( fragment: BaseFragment?,selectedFilterList: List<String>) {
            val intent = Intent(fragment?.context,LocationFilterActivity::class.java)
            intent.putExtra("selectedItems",Gson().toJson(selectedFilterList))
            fragment?.startActivityForResult(intent, CODE)
        }
        fun launchFilterScreen(activity: BaseActivity?,selectedFilterList: List<String>) {
            val intent = Intent(activity, LocationFilterActivity::class.java)
            intent.putExtra("selectedItems",Gson().toJson(selectedFilterList))
            activity?.startActivityForResult(intent, CODE)
        }
    }
}
