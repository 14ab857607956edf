/*
 * Realm-stored, serializable chaplain record keyed by id, with contact details, a messaging flag,
 * a code and an optional location id.
 */
package cca.mychaplain.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.io.Serializable

@RealmClass
open class Chaplain : RealmObject(), Serializable {
    @PrimaryKey
    var id: Int = 0
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var image: String? = null
    var messageEnabled = false
    var code: String? = null
    var locationId:Int?=null

    /**
     * Trims both sides and ignores case, so " ABC" matches "abc "; a null stored code never
     * matches.
     */
    fun codeIsEqual(code: String): Boolean {
        return code.trim().equals(this.code?.trim(), ignoreCase = true)
    }
}
