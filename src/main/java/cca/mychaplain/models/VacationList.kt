package cca.mychaplain.models

/**
 * One out-of-office period; the dates come as MM/dd/yyyy strings.
 */
class VacationList {
    var id: Int = 0
    var startDate: String? = null
    var endDate: String? = null
    var replacingChaplainId: Int = 0
    var replacingChaplainFullName: String? = null
}
