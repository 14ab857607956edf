/*
 * Edits the call history filters (location ids and names, a date range and a call type) and hands
 * them back to the screen that opened it. The current choices come in as Gson JSON strings in the
 * launch extras, and they go back out the same way. launchCallHistoryFilterScreen starts the
 * screen for a result under CODE. onCreate decodes the extras and setValues draws the labels.
 * Locations come back through LocationFilterActivity and onActivityResult, and the call type comes
 * from CallTypeDialog through onCallTypeSelect. Both back and Done end in onBackPressed, which
 * returns RESULT_OK with the current state.
 */
package cca.mychaplain.ui.activities.tokbox

import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cca.mychaplain.R
import cca.mychaplain.ui.activities.BaseActivity
import cca.mychaplain.ui.activities.LocationFilterActivity
import cca.mychaplain.ui.activities.tokbox.models.HistoryOfCalRequest
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView
import cca.mychaplain.util.HistoryFilterType
import com.google.gson.Gson
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment

class CallHistoryFilterScreen : BaseActivity(), CallTypeDialog.CallTypeSelectListener {

    /**
     * Ids and names are parallel lists that are always replaced whole. The names build the
     * location label, and only the ids are passed to LocationFilterActivity.
     */
    private var selectedFilterIdList: List<String> = arrayListOf()
    private var selectedFilterNameList: List<String> = arrayListOf()

    /**
     * isEnabled alone decides whether a date filter is returned. Reset clears only the flag, so
     * old range values can remain in the object.
     */
    var filterByDate = HistoryOfCalRequest.FilterByDateClass()
    private var selectedCallType = HistoryFilterType.ShowAll

    /**
     * A fresh screen starts with the date filter off. A decoded "selectedDate" extra replaces this
     * object entirely.
     */
    init {
        filterByDate.isEnabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history_filters)
        val toolBarView = findViewById<TransparentToolbarView>(R.id.toolbar_view)
        setup(toolBarView, "Filter", R.color.colorPrimary, R.drawable.ic_back)

        // Each extra is decoded only when it is present and non-empty, and otherwise the default
        // stays. These keys must match the ones written in launchCallHistoryFilterScreen.
        val selectedIdData = intent.getStringExtra("selectedItemId")
        if (!selectedIdData.isNullOrEmpty()) {
            this.selectedFilterIdList =
                    Gson().fromJson(selectedIdData, Array<String>::class.java).toMutableList()
        }

        val selectedNameData = intent.getStringExtra("selectedItemNames")
        if (!selectedNameData.isNullOrEmpty()) {
            this.selectedFilterNameList =
                    Gson().fromJson(selectedNameData, Array<String>::class.java).toMutableList()
        }

        val selectedFilterDate = intent.getStringExtra("selectedDate")
        if (!selectedFilterDate.isNullOrEmpty()) {
            // isEnabled comes from the JSON, so a filter passed in as disabled stays disabled and
            // shows no date label.
            this.filterByDate = Gson().fromJson(selectedFilterDate,
                    HistoryOfCalRequest.FilterByDateClass::class.java)
        }

        val callFilterData = intent.getStringExtra("selectedCallType")
        if (!callFilterData.isNullOrEmpty()) {
            this.selectedCallType = Gson().fromJson(callFilterData, HistoryFilterType::class.java)
        }

        // This must run after all four extras are decoded, because it reads every filter field.
        setValues()

        findViewById<RelativeLayout>(R.id.date_action).setOnClickListener {
            val dateRangePicker = SmoothDateRangePickerFragment.newInstance(
                    object : SmoothDateRangePickerFragment.OnDateRangeSetListener {

                        override fun onDateRangeSet(
                                view: SmoothDateRangePickerFragment?,
                                yearStart: Int,
                                monthStart: Int,
                                dayStart: Int,
                                yearEnd: Int,
                                monthEnd: Int,
                                dayEnd: Int,
                        ) {
                            // Picker months are zero-based
                            filterByDate.apply {
                                this.startDay = dayStart
                                // Only the months are shifted: a picker month of 0 (January) is
                                // stored as 1, while days and years are kept as given.
                                this.startMonth = monthStart + 1
                                this.startYear = yearStart
                                this.endYear = yearEnd
                                this.endMonth = monthEnd + 1
                                this.endDay = dayEnd
                                this.isEnabled = true
                            }

                            runOnUiThread {
                                // The same-day check compares the raw picker values. For example,
                                // day 5 to day 5 of month 0 in 2020 shows "5/1/2020", and day 5 to
                                // day 7 shows "Range from: 5/1/2020 - 7/1/2020", the same format
                                // setValues uses.
                                val date = if ((dayStart == dayEnd)
                                        && (monthEnd == monthStart)
                                        && (yearEnd == yearStart)
                                ) {
                                    "${filterByDate.startDay}/${filterByDate.startMonth}/${filterByDate.startYear}"
                                } else {
                                    var value =
                                            "Range from: ${filterByDate.startDay}/${filterByDate.startMonth}/${filterByDate.startYear}"
                                    value = "$value - ${filterByDate.endDay}/" +
                                            "${filterByDate.endMonth}/${filterByDate.endYear}"
                                    value
                                }

                                findViewById<TextView>(R.id.date_value).text = date
                            }
                        }
                    })


            // Cancelling drops any earlier range, not just the pending one, so the date filter is
            // sent as empty afterwards and its label is cleared.
            dateRangePicker.setOnCancelListener {
                this.filterByDate = HistoryOfCalRequest.FilterByDateClass().apply {
                    this.isEnabled = false
                }
                findViewById<TextView>(R.id.date_value).text = ""
            }

            dateRangePicker.setAccentColor(ContextCompat.getColor(this, R.color.dateRangeDialogColor))
            // This picker is shown on the framework fragmentManager, while the call type dialog
            // uses supportFragmentManager.
            dateRangePicker.show(fragmentManager, "smoothDateRangePicker")
        }

        findViewById<RelativeLayout>(R.id.location_action).setOnClickListener {
            // The current ids are passed so the location screen can reflect them, and its answer
            // arrives in onActivityResult under LocationFilterActivity.CODE.
            LocationFilterActivity.launchFilterScreen(this, selectedFilterIdList)
        }

        // Reset clears the lists and the labels and sets the call type back to ShowAll. The date
        // is only disabled, so onBackPressed sends it as empty even though its fields still hold
        // the old range.
        findViewById<TextView>(R.id.reset_button).setOnClickListener {
            this.selectedFilterIdList = arrayListOf()
            this.selectedFilterNameList = arrayListOf()

            findViewById<TextView>(R.id.location_value).text = ""
            findViewById<TextView>(R.id.date_value).text = ""

            this.filterByDate.isEnabled = false
            this.selectedCallType = HistoryFilterType.ShowAll
            findViewById<TextView>(R.id.call_type_value).text = "All"
        }

        findViewById<RelativeLayout>(R.id.call_type_action).setOnClickListener {
            CallTypeDialog.configSelectTypeDialog(selectedCallType)
                    .setListener(this).show(supportFragmentManager)
        }

        findViewById<TextView>(R.id.done_action).setOnClickListener {
            // Done takes the same path as back, so both return RESULT_OK.
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        val filterListDataString = Gson().toJson(selectedFilterIdList)
        val selectedNamesDataString = Gson().toJson(selectedFilterNameList)
        // A disabled date filter is sent as an empty string instead of a JSON object.
        val dateFilter = if (this.filterByDate.isEnabled == true) Gson().toJson(this.filterByDate) else ""
        val callFilter = Gson().toJson(this.selectedCallType)

        val data = Intent()
        data.putExtra("selected_id", filterListDataString)
        data.putExtra("selected_names", selectedNamesDataString)
        data.putExtra("selected_date", dateFilter)
        data.putExtra("selected_call_type", callFilter)

        // No path in this screen returns any result code other than RESULT_OK.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results from LocationFilterActivity are handled. A missing or empty extra leaves
        // the previous list in place.
        if (requestCode == LocationFilterActivity.CODE && resultCode == Activity.RESULT_OK) {
            val selectedList = data?.getStringExtra("selected_id")
            if (!selectedList.isNullOrEmpty()) {
                this.selectedFilterIdList = Gson().fromJson(selectedList,
                        Array<String>::class.java).toMutableList()
            }
            val selectedNames = data?.getStringExtra("selected_names")
            if (!selectedNames.isNullOrEmpty()) {
                this.selectedFilterNameList = Gson().fromJson(selectedNames,
                        Array<String>::class.java).toMutableList()
            }

            // This redraws every label, not just the location label.
            setValues()
        }
    }

    private fun setValues() {
        var location = ""
        // The names are joined with ", ": ["A", "B", "C"] gives "A, B, C", and an empty list gives
        // "".
        selectedFilterNameList.forEach {
            location += if (location.isNotEmpty()) {
                ", $it"
            } else {
                it
            }
        }

        findViewById<TextView>(R.id.location_value).text = location

        // When the filter is disabled the date label is left as it is, not cleared.
        if (filterByDate.isEnabled == true) {
            val date = if ((filterByDate.startDay == filterByDate.endDay) &&
                    (filterByDate.startMonth == filterByDate.endMonth) &&
                    (filterByDate.startYear == filterByDate.endYear)
            ) {
                "${filterByDate.startDay}/${filterByDate.startMonth}/${filterByDate.startYear}"
            } else {
                var value =
                        "Range from: ${filterByDate.startDay}/${filterByDate.startMonth}/${filterByDate.startYear}"
                value += " - ${filterByDate.endDay}/${filterByDate.endMonth}/${filterByDate.endYear}"
                value
            }

            findViewById<TextView>(R.id.date_value).text = date
        }

        setCallTypeValue()
    }

    private fun setCallTypeValue() {
        // Any value other than ShowAll is shown as "Missed only".
        if (selectedCallType == HistoryFilterType.ShowAll) {
            findViewById<TextView>(R.id.call_type_value).text = "All"
        } else {
            findViewById<TextView>(R.id.call_type_value).text = "Missed only"
        }
    }

    /**
     * CallTypeDialog calls this through the listener set in the call_type_action click handler.
     */
    override fun onCallTypeSelect(selectedCallType: HistoryFilterType) {
        this.selectedCallType = selectedCallType
        setCallTypeValue()
    }

    companion object {

        /**
         * The calling activity must match this request code in its own onActivityResult to read
         * the returned extras.
         */
        const val CODE = 125

        fun launchCallHistoryFilterScreen(
                activity: BaseActivity?,
                selectedFilterList: List<String>,
                selectedItemNames: List<String>,
                filterDate: HistoryOfCalRequest.FilterByDateClass,
                callTypeFilter: HistoryFilterType,
        ) {
            val screen = Intent(activity, CallHistoryFilterScreen::class.java)
            screen.putExtra("selectedItemId", Gson().toJson(selectedFilterList))
            screen.putExtra("selectedItemNames", Gson().toJson(selectedItemNames))
            screen.putExtra("selectedDate", Gson().toJson(filterDate))
            screen.putExtra("selectedCallType", Gson().toJson(callTypeFilter))

            // If activity is null, nothing is started.
            activity?.startActivityForResult(screen, CODE)
        }
    }
}
