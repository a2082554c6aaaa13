/*
 * Holds a FragmentManagerImpl together with a listener list, an optional callback and an enabled
 * flag that starts out false.
 */
package fragment;

import java.util.concurrent.CopyOnWriteArrayList;

import lambda.ListenerCallback;

public final class ListenerHolder {
    public ListenerCallback callback;
    public boolean enabled;
    public final FragmentManagerImpl fragmentManager;
    /**
     * Copy-on-write list, so iterating it never sees concurrent changes.
     */
    public final CopyOnWriteArrayList listeners;

    public ListenerHolder(FragmentManagerImpl fragmentManager2) {
        this.fragmentManager = fragmentManager2;
        this.enabled = false;
        this.listeners = new CopyOnWriteArrayList();
    }
}
