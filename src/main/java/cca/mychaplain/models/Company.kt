/*
 * Realm-stored company record keyed by id, with logo, banner, code and a media flag.
 */
package cca.mychaplain.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Company : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var name: String? = null
    var logo: String? = null
    var code: String? = null
    var banner:String?=null
    var rightNowMedia:Boolean=false

     /**
      * Compares codes after trimming, ignoring case; a null stored code returns false.
      */
     fun codeIsEqual(code: String): Boolean {
         return code.trim().equals(this.code?.trim(), ignoreCase = true)
    }
}
