/*
 * Wraps a single FragmentManagerImpl reference that is fixed at construction.
 */
package fragment;

import androidx.fragment.app.FragmentManager;

public final class ManagerHolder {
    public final FragmentManager fragmentManager;

    public ManagerHolder(FragmentManager fragmentManager2) {
        this.fragmentManager = fragmentManager2;
    }
}
