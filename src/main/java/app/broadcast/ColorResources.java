/*
 * Where the callers get localized resources: getResources(context) is the context for the app's
 * chosen language (ContextCompat.getContextForLanguage). DEFAULT is the lock object that the
 * callers read before resolving a colour; nothing synchronizes on it any more.
 */
package app.broadcast;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ColorResources {
    public static final Object DEFAULT = new Object();
    /** DEFAULT under the name the history tab adapter reads. */
    public static final Object instance = DEFAULT;

    private ColorResources() {
    }

    public static Context getResources(Context context) {
        return ContextCompat.getContextForLanguage(context);
    }
}
