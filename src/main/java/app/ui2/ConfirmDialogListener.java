/*
 * Receives the two buttons of ConfirmDialogFragment: confirm, or cancel.
 */
package app.ui2;

public interface ConfirmDialogListener {
    void onConfirm();

    void onCancel();
}
