/*
 * Replaces a notification builder's extras bundle.
 */
package app.notification;

import android.app.Notification;
import android.os.Bundle;

public abstract class ExtrasHelper {

    public static Notification.Builder setExtras(Notification.Builder builder, Bundle extras) {
        return builder.setExtras(extras);
    }
}
