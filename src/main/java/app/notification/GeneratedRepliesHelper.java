/*
 * Sets whether an action allows system-generated replies, and a notification's remote-input
 * history.
 */
package app.notification;

import android.app.Notification;

public abstract class GeneratedRepliesHelper {

    public static Notification.Action.Builder setAllowGeneratedReplies(Notification.Action.Builder builder, boolean allow) {
        return builder.setAllowGeneratedReplies(allow);
    }

    public static Notification.Builder setRemoteInputHistory(Notification.Builder builder, CharSequence[] history) {
        return builder.setRemoteInputHistory(history);
    }
}
