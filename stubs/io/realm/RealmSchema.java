// Stand-in for the Realm database SDK (io.realm): the stored schema, one field-name set per model
// class (by simple name) in the "realm" SharedPreferences (see Realm.java).
package io.realm;

import android.content.SharedPreferences;

public class RealmSchema {
    private final SharedPreferences prefs;

    RealmSchema(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The stored class of that name, or null when none is stored. */
    public RealmObjectSchema get(String className) {
        if (!prefs.contains(Realm.SCHEMA_PREFIX + className)) return null;
        return new RealmObjectSchema(prefs, Realm.SCHEMA_PREFIX + className);
    }
}
