/*
 * Stand-in for the parent fragment that ActionHelper's kind 8 reaches through m0_2.v: only the
 * manager it belongs to. See m0_2.
 */
package fragment;

public class FragmentBase {
    public m0_2 parentManager;

    public m0_2 getParentManager() {
        return parentManager;
    }
}
