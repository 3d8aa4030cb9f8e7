// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

/** Schema-level view handed to a {@link RealmMigration}. */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
