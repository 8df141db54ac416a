// Stand-in of the host app's database (Realm runs only on devices): query results.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    final List<E> rows;
    RealmResults(List<E> rows) { this.rows = rows; }
    @Override public E get(int i) { return rows.get(i); }
    @Override public int size() { return rows.size(); }
}
