/*
 * Realm object holding one nullable role string, with no primary key.
 */
package cca.mychaplain.models

import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class Roles : RealmObject() {
    var role: String? = null
}
