/*
 * Sets a notification builder's sub text, chronometer use and priority, each returning the same
 * builder for chaining, and builds the finished Notification.
 */
package app.notification;

import android.app.Notification;

public abstract class BuilderBasicsHelper {

    public static Notification.Builder setSubText(Notification.Builder builder, CharSequence text) {
        return builder.setSubText(text);
    }

    public static Notification.Builder setUsesChronometer(Notification.Builder builder, boolean uses) {
        return builder.setUsesChronometer(uses);
    }

    public static Notification.Builder setPriority(Notification.Builder builder, int priority) {
        return builder.setPriority(priority);
    }

    public static Notification build(Notification.Builder builder) {
        return builder.build();
    }
}
