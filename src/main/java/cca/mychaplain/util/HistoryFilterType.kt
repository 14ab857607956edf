package cca.mychaplain.util

/**
 * The historyFilterType sent with a call-history request.
 */
enum class HistoryFilterType(val value: Int) {
    ShowAll(0),
    ShowMissed(1)
}
