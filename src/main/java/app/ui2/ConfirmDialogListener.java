/*
 * Receives the two buttons of ConfirmDialogFragment: confirm, or cancel. ToastRequest implements
 * them as onConfirm/onCancel; the realtime tab's listener (RealtimeActions) names them onConfirmed
 * and resetActionButton, which the defaults hand on to.
 */
package app.ui2;

public interface ConfirmDialogListener {
    default void onConfirm() {
        onConfirmed();
    }

    default void onCancel() {
        resetActionButton();
    }

    default void onConfirmed() {
    }

    default void resetActionButton() {
    }
}
