/*
 * Sets an action's semantic meaning (API 28).
 */
package app.notification;

import android.app.Notification;

public abstract class SemanticActionHelper {

    /**
     * Returns what the platform setter returns, which is the same action builder, so further calls
     * can chain.
     */
    public static Notification.Action.Builder setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
        return builder.setSemanticAction(semanticAction);
    }
}
