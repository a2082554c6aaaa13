/*
 * Sets whether an action needs the device unlocked before it runs (API 31).
 */
package app.notification;

import android.app.Notification;

public abstract class AuthenticationHelper {

    public static Notification.Action.Builder setAuthenticationRequired(Notification.Action.Builder builder, boolean required) {
        return builder.setAuthenticationRequired(required);
    }
}
