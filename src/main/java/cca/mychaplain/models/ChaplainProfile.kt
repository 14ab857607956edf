/*
 * Realm-stored chaplain profile keyed by id, filled from JSON by Gson, holding contact details,
 * greeting, status flags, dates, and nested company and vacation records.
 */
package cca.mychaplain.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

import java.util.Date

@RealmClass
open class ChaplainProfile : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var fullName: String? = null
    var email: String? = null
    var phone: String? = null
    var image: String? = null
    var greetingMessage: String? = null
    var servingLocation: String? = null
    var code: String? = null
    var messageEnabled = false
    var outOfOffice: Boolean = false
    var updateList: Boolean = false
    var updateDate: Date? = null
    var locationId: Int? = null
    /**
     * The JSON key is plural but it is kept here as one string, not a list.
     */
    @SerializedName("ReplacingChaplainIds")
    var replacingChaplainId: String? = null
    var companyLogo: String? = null
    var companyBanner:String?=null
    /**
     * Nested Realm objects are stored as links to their own records.
     */
    var company: Company? = null
    var vacation: Vacation? = null
    /**
     * The JSON key "callBarMessage" maps to this shorter field name.
     */
    @SerializedName("callBarMessage")
    var callBarMsg: String? = null
}
