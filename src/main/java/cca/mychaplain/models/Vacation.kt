/*
 * Realm-stored vacation with optional start and end dates, a replacing Chaplain, and a flag
 * defaulting to false.
 */
package cca.mychaplain.models

import io.realm.RealmObject
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class Vacation : RealmObject() {
    var startDate: Date? = null
    var endDate: Date? = null
    var replacingChaplain: Chaplain? = null
    var messageEnabled: Boolean = false
}
