/*
 * Holds a FragmentManagerImpl together with a listener list, an optional callback and an enabled
 * flag that starts out false.
 */
package fragment;

import java.util.concurrent.CopyOnWriteArrayList;

import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function0;

public final class ListenerHolder {
    public Function0 callback;
    public boolean enabled;
    public final FragmentManager fragmentManager;
    /**
     * Copy-on-write list, so iterating it never sees concurrent changes.
     */
    public final CopyOnWriteArrayList listeners;

    public ListenerHolder(FragmentManager fragmentManager2) {
        this.fragmentManager = fragmentManager2;
        this.enabled = false;
        this.listeners = new CopyOnWriteArrayList();
    }
}
