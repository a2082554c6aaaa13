/*
 * Sets whether a notification builder shows its timestamp and returns the same builder, so calls
 * can be chained.
 */
package app.notification;

import android.app.Notification;

public abstract class NotificationBuilderUtils {

    public static Notification.Builder applyShowWhen(Notification.Builder builder, boolean showWhen) {
        return builder.setShowWhen(showWhen);
    }
}
