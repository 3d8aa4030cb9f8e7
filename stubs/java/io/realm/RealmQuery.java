// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Conditions over the stored objects of one class, joined by AND. Fields are read by reflection
 * under their declared names. distinct applies after the conditions wherever it is chained, and
 * keeps the first object (in insertion order) for each value.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Field distinctField;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field f = field(fieldName, String.class);
        conditions.add(o -> Objects.equals(Realm.get(f, o), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field f = field(fieldName, boolean.class, Boolean.class);
        conditions.add(o -> Objects.equals(Realm.get(f, o), value));
        return this;
    }

    public RealmQuery<E> isNull(String fieldName) {
        Field f = field(fieldName);
        if (f.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable.");
        }
        conditions.add(o -> Realm.get(f, o) == null);
        return this;
    }

    /** '*' matches any run of characters and '?' any single one; null values never match. */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        Field f = field(fieldName, String.class);
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required");
        }
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        int flags = Pattern.DOTALL
                | (casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
        Pattern pattern = Pattern.compile(regex.toString(), flags);
        conditions.add(o -> {
            Object v = Realm.get(f, o);
            return v != null && pattern.matcher((String) v).matches();
        });
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        distinctField = field(fieldName);
        return this;
    }

    /** Largest value of a numeric field over the matching objects (Long for integer fields), or null. */
    public Number max(String fieldName) {
        Field f = field(fieldName, long.class, Long.class, int.class, Integer.class, short.class, Short.class,
                byte.class, Byte.class, double.class, Double.class, float.class, Float.class);
        boolean integral = !Arrays.asList(double.class, Double.class, float.class, Float.class).contains(f.getType());
        Number best = null;
        for (E o : matches(false)) {
            Number n = (Number) Realm.get(f, o);
            if (n != null && (best == null || (integral
                    ? Long.compare(n.longValue(), best.longValue())
                    : Double.compare(n.doubleValue(), best.doubleValue())) > 0)) {
                best = n;
            }
        }
        return best == null ? null : integral ? (Number) best.longValue() : best;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches(true));
    }

    /** The first matching stored object, or null. */
    public E findFirst() {
        List<E> found = matches(true);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<E> matches(boolean applyDistinct) {
        List<E> found = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        synchronized (Realm.LOCK) {
            rows:
            for (Object o : Realm.rows(clazz)) {
                for (Predicate<Object> condition : conditions) {
                    if (!condition.test(o)) {
                        continue rows;
                    }
                }
                if (applyDistinct && distinctField != null && !seen.add(Realm.get(distinctField, o))) {
                    continue;
                }
                found.add(clazz.cast(o));
            }
        }
        return found;
    }

    private Field field(String name, Class<?>... allowedTypes) {
        Field f = Realm.field(clazz, name);
        if (allowedTypes.length > 0 && !Arrays.asList(allowedTypes).contains(f.getType())) {
            throw new IllegalArgumentException("Field '" + name + "' of " + clazz.getSimpleName() + " has type "
                    + f.getType().getSimpleName() + ", not " + allowedTypes[0].getSimpleName());
        }
        return f;
    }
}
