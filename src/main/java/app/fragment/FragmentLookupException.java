/*
 * Fragment exception subtype that passes the fragment and message straight to its base.
 */
package app.fragment;

import fragment.FragmentBase;

public final class FragmentLookupException extends FragmentException {
    public FragmentLookupException(FragmentBase fragment, String message) {
        super(fragment, message);
    }
}
