// Stand-in for the Realm database SDK (io.realm): a query over the stored objects of one class
// (see Realm.java); it only finds the first one.
package io.realm;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /** A detached copy of the first stored object of the class, or null when none is stored. */
    public E findFirst() {
        return Realm.findFirst(clazz);
    }
}
