package cca.mychaplain.util

/**
 * The server's callType of a call-history row.
 */
enum class HistoryCallType(val value: Int) {
    AcceptedIncome(0),
    AcceptedOutgoing(1),
    Missed(2)
}
