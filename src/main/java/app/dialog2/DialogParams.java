/*
 * The dialog values the app's dialog callers collect (they set them on the builder's params in
 * the copied MaterialAlertDialog, which stays out of the build): a message, an item list with its
 * click listener (onClickListener or itemClickListener), the checked row and single-choice flag,
 * and whether the dialog can be cancelled. context resolves texts. applyTo hands them to a
 * MaterialAlertDialogBuilder.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogParams {
    public final Context context;
    public CharSequence message;
    public CharSequence[] items;
    public DialogInterface.OnClickListener onClickListener;
    public DialogInterface.OnClickListener itemClickListener;
    public int checkedItem = -1;
    public boolean isSingleChoice;
    public boolean cancelable = true;

    public DialogParams(Context context) {
        this.context = context;
    }

    public <B extends AlertDialog.Builder> B applyTo(B builder) {
        if (message != null) {
            builder.setMessage(message);
        }
        DialogInterface.OnClickListener listener = onClickListener != null ? onClickListener : itemClickListener;
        if (items != null && isSingleChoice) {
            builder.setSingleChoiceItems(items, checkedItem, listener);
        } else if (items != null) {
            builder.setItems(items, listener);
        }
        if (!cancelable) {
            builder.setCancelable(false);
        }
        return builder;
    }
}
