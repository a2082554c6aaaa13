/*
 * What a caller sets on MaterialAlertDialog.params before show(): an item list with its click
 * listener, the checked row and single-choice flag, and whether the dialog can be cancelled.
 * MaterialAlertDialog.create() hands them to the builder.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogParams {
    public CharSequence[] items;
    public DialogInterface.OnClickListener onClickListener;
    public int checkedItem = -1;
    public boolean isSingleChoice;
    public boolean cancelable = true;

    public void applyTo(AlertDialog.Builder builder) {
        if (items != null && isSingleChoice) {
            builder.setSingleChoiceItems(items, checkedItem, onClickListener);
        } else if (items != null) {
            builder.setItems(items, onClickListener);
        }
        if (!cancelable) {
            builder.setCancelable(false);
        }
    }
}
