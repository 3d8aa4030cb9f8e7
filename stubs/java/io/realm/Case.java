// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

/** Letter case handling for {@link RealmQuery#like}. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
