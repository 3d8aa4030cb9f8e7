// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

/** Attributes of a field added by {@link RealmObjectSchema#addField}. */
public enum FieldAttribute {
    PRIMARY_KEY
}
