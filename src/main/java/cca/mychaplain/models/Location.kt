/*
 * Realm stores each location keyed by its integer id, with an optional name; the class is open
 * because Realm subclasses its model classes.
 */
package cca.mychaplain.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Location : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var name: String? = null
}
