/*
 * Wraps a single FragmentManagerImpl reference that is fixed at construction.
 */
package fragment;

public final class ManagerHolder {
    public final FragmentManagerImpl fragmentManager;

    public ManagerHolder(FragmentManagerImpl fragmentManager2) {
        this.fragmentManager = fragmentManager2;
    }
}
