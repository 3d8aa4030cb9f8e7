// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/** Field names and types of one class in a {@link RealmSchema}. */
public class RealmObjectSchema {

    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** The attributes (such as {@link FieldAttribute#PRIMARY_KEY}) are accepted and not kept. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldName == null || fieldName.isEmpty() || fieldType == null) {
            throw new IllegalArgumentException("Field name and type are required in " + className);
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }
}
