// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

/** Base class of the stored models. */
public abstract class RealmObject {

    /** Removes this stored instance from the store; call inside a transaction. */
    public final void deleteFromRealm() {
        Realm.delete(this, true);
    }
}
