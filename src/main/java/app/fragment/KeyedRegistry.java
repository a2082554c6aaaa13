/*
 * Provides one shared empty instance whose keys field is the empty set and whose
 * entries start as an empty map that keeps insertion order.
 */
package app.fragment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public final class KeyedRegistry {
    public static final KeyedRegistry EMPTY;

    static {
        EMPTY = new KeyedRegistry();
    }

    public final Set keys;
    public final LinkedHashMap entries;

    public KeyedRegistry() {
        Set emptyKeys = Collections.emptySet();
        this.keys = emptyKeys;
        this.entries = new LinkedHashMap();
    }
}
