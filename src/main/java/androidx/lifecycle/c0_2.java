/*
 * The selection of a history list (HistoryAdapter, BatchHistoryAdapter): the selected items in a,
 * keyed by their id, in the order they were picked. b() empties it, and c(current) keeps only the
 * selected ids still in the list, with their current items. The build the code was recovered from
 * had moved this app class into this package under this name; its callers find it here.
 */
package androidx.lifecycle;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class c0_2 {
    public final LinkedHashMap a = new LinkedHashMap();
    public final int kind;

    public c0_2(int kind) {
        this.kind = kind;
    }

    public void b() {
        a.clear();
    }

    public void c(Map current) {
        Iterator iterator = a.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (current.containsKey(entry.getKey())) {
                entry.setValue(current.get(entry.getKey()));
            } else {
                iterator.remove();
            }
        }
    }
}
