// Stand-in of the host app's database (Realm runs only on devices): an in-memory query.
package io.realm;

import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final List<E> rows;
    RealmQuery(List<E> rows) { this.rows = rows; }

    public RealmQuery<E> filter(Predicate<E> p) { rows.removeIf(p.negate()); return this; }
    public long count() { return rows.size(); }
    public RealmResults<E> findAll() { return new RealmResults<>(rows); }
}
