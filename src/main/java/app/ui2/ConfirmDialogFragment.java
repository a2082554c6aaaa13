/*
 * Confirmation dialog fragment. onCreate reads the title, message and button texts from the
 * arguments and makes the dialog non-cancelable. onCreateDialog inflates the layout, fills the
 * four texts, builds the Dialog through TypedHolder and binds ConfirmButtonListener to both
 * buttons. The result is reported only through the public listener field.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

import com.fennodex.sensordata.R;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * May stay null; the buttons then just dismiss the dialog.
     */
    public ConfirmDialogListener listener;
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
    /** The arguments the dialog was shown with, read in onCreate. */
    public Bundle arguments;
    /** The style, theme and cancelable flag onCreate hands to DialogFragment. */
    public int style;
    public int theme;
    public boolean cancelable;
    /** The dialog onCreateDialog built; onCreate runs before it, so it is still null there. */
    public Dialog dialog;
    public static final int BUTTON_CONFIRM_INDEX = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because the view is handed to the dialog builder instead of
        // being attached here.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_confirm, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        TextView tvCancel = view.findViewById(R.id.tvCancel);

        // The four fields are only set when arguments exist; without arguments they stay null and
        // the TextViews show empty text.
        tvTitle.setText(this.title);
        tvMessage.setText(this.message);
        tvConfirm.setText(this.confirmText);
        tvCancel.setText(this.cancelText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setView(view);
        Dialog dialog = builder.create();
        this.dialog = dialog;

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        tvConfirm.setOnClickListener(new ConfirmButtonListener(this, BUTTON_CONFIRM_INDEX));
        // Index 1 takes ConfirmButtonListener's default branch, which is cancel.
        tvCancel.setOnClickListener(new ConfirmButtonListener(this, 1));
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.arguments = getArguments();
        // Missing keys fall back to the confirm, ok and cancel string resources, and the message
        // falls back to an empty string.
        if (this.arguments != null) {
            Context context = this.requireContext();
            this.title = this.arguments.getString("title", context.getString(R.string.confirm));
            this.message = this.arguments.getString("message", "");
            this.confirmText = this.arguments.getString("confirmText", context.getString(R.string.ok));
            this.cancelText = this.arguments.getString("cancelText", context.getString(R.string.cancel));
        }

        // 设置样式与主题，并禁止取消
        if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
            Log.d("FragmentManager", "Setting style and theme for DialogFragment " + this + " to 2, 2131821290");
        }
        // Cancelable is turned off in the field and on any dialog that already exists, so back
        // presses and outside taps do not close it; only the two buttons do.
        this.style = 2;
        this.theme = R.style.Theme_App_Dialog;
        this.cancelable = false;
        setStyle(this.style, this.theme);
        setCancelable(this.cancelable);
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.setCancelable(false);
        }

    }
}
