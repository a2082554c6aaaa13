/*
 * Stand-in for the fragment-manager internals that ActionHelper's kind 8 reads (it is a copy of
 * the library's fragment lifecycle-callback dispatcher): the parent fragment v, the host t with
 * its context j, and the manager's dispatcher l. The real FragmentManager keeps these
 * package-private, and nothing in the app builds a kind-8 ActionHelper.
 */
package fragment;

import android.content.Context;

import app.sensor.ui.ActionHelper;

public class m0_2 {
    public FragmentBase v;
    public Host t;
    public ActionHelper l;

    public static class Host {
        public Context j;
    }
}
