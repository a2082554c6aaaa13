/*
 * Base unchecked exception that carries its fragment, which is passed to
 * AtResponseParser.requireNonNull under the name "fragment" before it is stored.
 */
package app.fragment;

import java.util.Objects;
import androidx.fragment.app.Fragment;

import util.AtResponseParser;

public abstract class FragmentException extends RuntimeException {
    public final Fragment fragment;

    public FragmentException(Fragment fragment, String message) {
        super(message);
        Objects.requireNonNull(fragment, "fragment");
        this.fragment = fragment;
    }
}
