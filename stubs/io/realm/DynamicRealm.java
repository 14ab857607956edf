// Stand-in for the Realm database SDK (io.realm): the realm a migration sees, which only gives
// access to the stored schema (see RealmSchema).
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
