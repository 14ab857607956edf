/*
 * Pairs a total record count, default zero, with a nullable list of request history entries.
 */
package cca.mychaplain.models

class HistoryRecords {
    var totalRecords: Int = 0
    var data: List<RequestHistory>? = null
}
