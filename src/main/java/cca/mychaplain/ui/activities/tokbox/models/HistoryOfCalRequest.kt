/*
 * Request model bundling paging values (howLoadItems, loadMoreId), search text, an optional date
 * range, a history filter type and location id strings.
 */
package cca.mychaplain.ui.activities.tokbox.models

class HistoryOfCalRequest(
        private var howLoadItems: Int,
        private var loadMoreId: Int?,
        private var search: String,
        private val filterByDateClass: FilterByDateClass?,
        private val historyFilterType: Int,
        private var locationFilterIdList: List<String>) {

    /**
     * Date bounds split into nullable day, month and year parts, with isEnabled as a separate
     * flag.
     */
    class FilterByDateClass {
        var startDay: Int? = null
        var startMonth: Int? = null
        var startYear: Int? = null
        var endDay: Int? = null
        var endMonth: Int? = null
        var endYear: Int? = null
        var isEnabled: Boolean? = null
    }
}
