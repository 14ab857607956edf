// Stand-in for the Realm database SDK (io.realm): the base class of the stored models.
// Realm's own library needs a native part built for Android only; see Realm.java for the store.
package io.realm;

public abstract class RealmObject {
}
