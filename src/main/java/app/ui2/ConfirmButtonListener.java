/*
 * Click handler for the two buttons of ConfirmDialogFragment: index 0 confirms and any other index
 * cancels. Both paths first ask the fragment to dismiss, then call onConfirm or onCancel on its
 * listener if one is set.
 */
package app.ui2;

import android.view.View;

public final class ConfirmButtonListener implements View.OnClickListener {
    public final int buttonIndex;
    public final ConfirmDialogFragment dialog;

    public ConfirmButtonListener(ConfirmDialogFragment dialog, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int buttonIndex = this.buttonIndex;
        ConfirmDialogFragment dialog = this.dialog;
        switch (buttonIndex) {
            case 0:
                int confirmIndex = ConfirmDialogFragment.BUTTON_CONFIRM_INDEX;
                // Dismissal is requested before the callback, so the listener runs after this
                // dialog has been told to close.
                dialog.dismiss();
                ConfirmDialogListener listener = dialog.listener;
                // With no listener, the click only dismisses the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                confirmIndex = ConfirmDialogFragment.BUTTON_CONFIRM_INDEX;
                dialog.dismiss();
                listener = dialog.listener;
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }
}
