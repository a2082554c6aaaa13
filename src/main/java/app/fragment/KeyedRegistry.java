/*
 * Provides one shared empty instance whose keys field is HistoryFragment.INSTANCE and whose
 * entries start as an empty map that keeps insertion order.
 */
package app.fragment;

import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.collections.SetsKt;

public final class KeyedRegistry {
    public static final KeyedRegistry EMPTY;

    static {
        EMPTY = new KeyedRegistry();
    }

    public final Set keys;
    public final LinkedHashMap entries;

    public KeyedRegistry() {
        Set historyFragment = SetsKt.emptySet();
        this.keys = historyFragment;
        this.entries = new LinkedHashMap();
    }
}
