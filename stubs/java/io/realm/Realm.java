// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One store per process, shared by every instance. Each model class has its own table, a list of
 * stored instances in insertion order. All access is synchronized on {@link #LOCK}; a write
 * transaction holds it for its whole run, and writes are refused outside one, as Realm does.
 * Nothing is persisted, so the configured migration is kept but never run.
 */
public class Realm {

    /** The body of a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static Thread writer;
    private static volatile boolean initialized;
    private static volatile RealmConfiguration defaultConfiguration;
    /** Open instances per thread: each getDefaultInstance counts one until it is closed. */
    private static final Map<Thread, Integer> OPEN = new ConcurrentHashMap<>();
    private final Thread thread = Thread.currentThread();
    private boolean closed;

    private Realm() {
        OPEN.merge(thread, 1, Integer::sum);
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // Realm.init runs once as the process starts, and an in-memory store starts empty.
        synchronized (LOCK) {
            TABLES.clear();
        }
        initialized = true;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        checkInitialized();
        return new Realm();
    }

    /** Releases this instance; as with Realm's per-thread cache, it stays usable while others on its thread are open. */
    public void close() {
        if (!closed) {
            closed = true;
            OPEN.computeIfPresent(thread, (t, n) -> n > 1 ? n - 1 : null);
        }
    }

    /** Instances open on the calling thread. */
    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        return OPEN.getOrDefault(Thread.currentThread(), 0);
    }

    /** Threads of this process that hold an open instance. */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        return OPEN.size();
    }

    private void checkOpen() {
        if (closed && !OPEN.containsKey(thread)) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Runs the body under the store lock; if it throws, every change it made is undone. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        synchronized (LOCK) {
            if (writer == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            Map<Class<?>, List<Object>> savedTables = new HashMap<>();
            Map<Object, Object[]> savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : TABLES.entrySet()) {
                savedTables.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (Object o : e.getValue()) {
                    savedValues.put(o, readFields(o));
                }
            }
            writer = Thread.currentThread();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error ex) {
                TABLES.clear();
                TABLES.putAll(savedTables);
                for (Map.Entry<Object, Object[]> e : savedValues.entrySet()) {
                    writeFields(e.getKey(), e.getValue());
                }
                throw ex;
            } finally {
                writer = null;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /** Creates and stores a new instance whose primary key is set to the given value. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        synchronized (LOCK) {
            checkInTransaction();
            Field pk = primaryKey(clazz);
            Object key = coerce(pk, primaryKeyValue);
            List<Object> table = table(clazz);
            if (indexOfKey(table, pk, key) >= 0) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            }
            E object = newInstance(clazz);
            set(pk, object, key);
            table.add(object);
            return object;
        }
    }

    /** Stores a copy (replacing the one with the same primary key) and returns the stored copy. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store(object);
    }

    /** As {@link #copyToRealmOrUpdate} without returning the stored copy. */
    public void insertOrUpdate(RealmObject object) {
        store(object);
    }

    private static <E extends RealmObject> E store(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (LOCK) {
            checkInTransaction();
            List<Object> table = table(object.getClass());
            if (indexOfInstance(table, object) >= 0) {
                return object; // already the stored instance
            }
            Field pk = primaryKey(object.getClass());
            @SuppressWarnings("unchecked")
            E copy = (E) newInstance(object.getClass());
            writeFields(copy, readFields(object));
            int i = indexOfKey(table, pk, get(pk, object));
            if (i >= 0) {
                table.set(i, copy);
            } else {
                table.add(copy);
            }
            return copy;
        }
    }

    // ---- package-private store access for RealmQuery, RealmResults, RealmObject and RealmConfiguration ----

    static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before using Realm.");
        }
    }

    /** Copy of the table of the class; call while holding LOCK. */
    static List<Object> rows(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    /** Removes a stored instance; call inside a transaction. Throws if it is not stored. */
    static void delete(Object object, boolean mustBeStored) {
        synchronized (LOCK) {
            checkInTransaction();
            List<Object> table = TABLES.get(object.getClass());
            int i = table == null ? -1 : indexOfInstance(table, object);
            if (i >= 0) {
                table.remove(i);
            } else if (mustBeStored) {
                throw new IllegalStateException(
                        "Object is not stored in Realm (unmanaged or already deleted): " + object.getClass().getSimpleName());
            }
        }
    }

    /** The non-static field with that name in the class or its superclasses. */
    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + clazz.getSimpleName());
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- private helpers ----

    static void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static List<Object> table(Class<?> clazz) {
        List<Object> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    private static int indexOfInstance(List<Object> table, Object object) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfKey(List<Object> table, Field pk, Object key) {
        for (int i = 0; i < table.size(); i++) {
            if (Objects.equals(get(pk, table.get(i)), key)) {
                return i;
            }
        }
        return -1;
    }

    /** Stored fields: non-static, non-transient, non-synthetic, from the class up to RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, Realm::scanFields);
    }

    private static List<Field> scanFields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' has no @PrimaryKey field.");
    }

    private static Object coerce(Field f, Object value) {
        Class<?> t = f.getType();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (t == long.class || t == Long.class) return n.longValue();
            if (t == int.class || t == Integer.class) return n.intValue();
            if (t == short.class || t == Short.class) return n.shortValue();
            if (t == byte.class || t == Byte.class) return n.byteValue();
        } else if (value == null ? !t.isPrimitive() : t.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("Primary key value " + value + " does not fit field '"
                + f.getName() + "' of type " + t.getSimpleName());
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a no-argument constructor", e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] readFields(Object object) {
        List<Field> fs = fields(object.getClass());
        Object[] values = new Object[fs.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = get(fs.get(i), object);
        }
        return values;
    }

    private static void writeFields(Object object, Object[] values) {
        List<Field> fs = fields(object.getClass());
        for (int i = 0; i < values.length; i++) {
            set(fs.get(i), object, values[i]);
        }
    }
}
