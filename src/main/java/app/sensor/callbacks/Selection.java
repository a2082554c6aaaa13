/*
 * The selection of a history list (HistoryAdapter, BatchHistoryAdapter): the selected items,
 * keyed by their id, in the order they were picked. clear() empties it, and retain(current) keeps
 * only the selected ids still in the list, with their current items.
 */
package app.sensor.callbacks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Selection {
    public final LinkedHashMap selected = new LinkedHashMap();
    public final int kind;

    public Selection(int kind) {
        this.kind = kind;
    }

    public void clear() {
        selected.clear();
    }

    public void retain(Map current) {
        Iterator iterator = selected.entrySet().iterator();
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
