// Stand-in of the host app's database (Realm runs only on devices): an in-memory store.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Realm ONE = new Realm();
    final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();

    public static Realm getDefaultInstance() { return ONE; }

    public synchronized <E> RealmQuery<E> where(Class<E> c) {
        List<E> rows = new ArrayList<>();
        for (Object o : tables.getOrDefault(c, new ArrayList<>())) rows.add(c.cast(o));
        return new RealmQuery<>(rows);
    }

    /**
     * Unlike Realm, which throws outside a write transaction, this stub inserts without checking
     * for one.
     */
    public synchronized void insert(Collection<?> objects) {
        for (Object o : objects) tables.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
    }

    public synchronized void deleteAll() { tables.clear(); }
}
