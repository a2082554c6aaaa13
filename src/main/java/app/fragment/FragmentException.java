/*
 * Base unchecked exception that carries its fragment, which is passed to
 * AtResponseParser.requireNonNull under the name "fragment" before it is stored.
 */
package app.fragment;

import fragment.FragmentBase;

import util.AtResponseParser;

public abstract class FragmentException extends RuntimeException {
    public final FragmentBase fragment;

    public FragmentException(FragmentBase fragment, String message) {
        super(message);
        AtResponseParser.requireNonNull(fragment, "fragment");
        this.fragment = fragment;
    }
}
