/*
 * Where the callers get localized resources: getResources(context) is the context for the app's
 * chosen language (ContextCompat.getContextForLanguage).
 */
package app.broadcast;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ColorResources {
    private ColorResources() {
    }

    public static Context getResources(Context context) {
        return ContextCompat.getContextForLanguage(context);
    }
}
