/*
 * Shows an export outcome toast and then hands off to MainViewModel.exportAndExit. The kind field
 * picks the text: 0 uses the export-failed-and-exit string, and any other value uses the saved-to
 * string, each formatted with message.
 */
package app.sensor.callbacks;

import android.content.Context;
import android.widget.Toast;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainViewModel;

import app.sensor.ui.ActionHelper;

public final class ExportResultRunnable implements Runnable {

    /**
     * Selects the branch in run(); it is independent of ToastExportPayload.kind, whose cases show
     * the same text.
     */
    public final int kind;
    public final ActionHelper owner;
    public final ExportPayload payload;
    public final String message;

    public ExportResultRunnable(ActionHelper owner, ExportPayload payload, String message, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.message = message;
    }

    @Override
    public void run() {
        // Both branches call exportAndExit even when payload is null; a null payload only skips
        // the toast. A non-null payload must be a ToastExportPayload, or the cast throws before
        // exportAndExit runs.
        switch (this.kind) {
            case 0:
                if (this.payload != null) {
                    ToastRequest target = (ToastRequest) this.payload;
                    Context context = target.activity;
                    switch (target.kind) {
                        case 1:
                            Toast.makeText(context, context.getString(R.string.toast_export_failed_exit, this.message), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(context, context.getString(R.string.toast_export_failed_exit, this.message), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                // owner.second must hold a MainViewModel, or this cast fails.
                MainViewModel.exportAndExit((MainViewModel) this.owner.second, this.payload);
                break;
            default:
                if (this.payload != null) {
                    ToastRequest target = (ToastRequest) this.payload;
                    Context context = target.activity;
                    switch (target.kind) {
                        case 1:
                            Toast.makeText(context, context.getString(R.string.toast_export_saved_to, this.message), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(context, context.getString(R.string.toast_export_saved_to, this.message), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                MainViewModel.exportAndExit((MainViewModel) this.owner.second, this.payload);
                break;
        }
    }
}
