/*
 * Realm-stored bookmark keyed by id; Realm needs the empty constructor.
 */
package cca.mychaplain.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Bookmark : RealmObject {
    @PrimaryKey
    public var id: Int = 0

    constructor()
    constructor(bookmarkId: Int) {
        this.id = bookmarkId
    }
}
