// Stand-in for the Realm database SDK (io.realm): one stored class of the schema; a migration adds
// and removes its fields (names only are kept, see RealmSchema).
package io.realm;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final SharedPreferences prefs;
    private final String key;

    RealmObjectSchema(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        Set<String> fields = fields();
        fields.add(fieldName);
        prefs.edit().putStringSet(key, fields).commit();
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        Set<String> fields = fields();
        fields.remove(fieldName);
        prefs.edit().putStringSet(key, fields).commit();
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields().contains(fieldName);
    }

    private Set<String> fields() {
        return new HashSet<>(prefs.getStringSet(key, Collections.<String>emptySet()));
    }
}
