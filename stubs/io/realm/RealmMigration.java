// Stand-in for the Realm database SDK (io.realm): the app's schema migration,
// run by Realm.setDefaultConfiguration when the stored schema version is older.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
