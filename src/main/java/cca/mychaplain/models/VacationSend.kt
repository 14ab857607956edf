/*
 * Plain, non-Realm vacation payload that holds the dates as strings and the chaplains as integer
 * ids rather than Date and Chaplain objects.
 */
package cca.mychaplain.models

class VacationSend {

    var id: Int = 0
    var chaplainId: Int = 0
    var chaplainFullName: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var replacingChaplainId: Int = 0

    constructor (id: Int, cId: Int, fullName: String, start: String, end: String, repId: Int) {
        this.id = id
        this.chaplainId = cId
        this.chaplainFullName = fullName
        this.startDate = start
        this.endDate = end
        this.replacingChaplainId = repId
    }

    /**
     * Leaves id at its default of 0; every other field is set as in the first constructor.
     */
    constructor (cId: Int, fullName: String, start: String, end: String, repId: Int) {
        this.chaplainId = cId
        this.chaplainFullName = fullName
        this.startDate = start
        this.endDate = end
        this.replacingChaplainId = repId
    }
}
