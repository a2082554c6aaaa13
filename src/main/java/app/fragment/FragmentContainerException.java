/*
 * Fragment exception for a fragment added to an unsuitable container, with a message picked by
 * mode.
 */
package app.fragment;

import java.util.Objects;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import util.AtResponseParser;

public final class FragmentContainerException extends FragmentException {
    public FragmentContainerException(Fragment fragment, String message) {
        super(fragment, message);
    }

    // Mode 1: the container is not a FragmentContainerView; any other mode: a <fragment> tag was used
    private static String containerMessage(Fragment fragment, ViewGroup container, int mode) {
        // Only mode 1 passes the container to requireNonNull. Other modes concatenate it as it is,
        // so a null container prints as "null".
        if (mode == 1) {
            Objects.requireNonNull(container, "container");
            return "Attempting to add fragment " + fragment + " to container " + container + " which is not a FragmentContainerView";
        }
        return "Attempting to use <fragment> tag to add fragment " + fragment + " to container " + container;
    }

    public FragmentContainerException(Fragment fragment, ViewGroup container, int mode) {
        // The message comes from a static helper because the super call must be the first
        // statement, which leaves no room to build the string beforehand.
        super(fragment, containerMessage(fragment, container, mode));
    }
}
