// Stand-in for Realm (io.realm) written for this project: an in-memory object store with only the
// members the app calls. Not the real library.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** The stored objects a query matched, in insertion order, taken when the query ran. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** The first object; throws IndexOutOfBoundsException when there is none. */
    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    /** Removes these objects from the store (inside a transaction) and empties this list. */
    public boolean deleteAllFromRealm() {
        synchronized (Realm.LOCK) {
            Realm.checkInTransaction();
            boolean any = !items.isEmpty();
            for (E item : items) {
                Realm.delete(item, false);
            }
            items.clear();
            return any;
        }
    }
}
