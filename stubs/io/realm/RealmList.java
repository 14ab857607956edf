// Stand-in for the Realm database SDK (io.realm): a to-many field of a stored model.
// A plain list here; Realm.java copies it with the object that holds it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
