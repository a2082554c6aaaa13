/*
 * Fragment exception subtype that passes the fragment and message straight to its base.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public final class FragmentLookupException extends FragmentException {
    public FragmentLookupException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
