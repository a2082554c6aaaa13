/*
 * Dialog opened from a batch row of the history list: the batch time and one line per sensor of
 * the batch (name and value, coloured by its tolerance), with a delete button that hands the batch
 * id to the listener. The batch id and time go into the arguments; the points and names, which
 * are not parcelable, are held in fields, so a dialog that the system recreates closes.
 */
package ui.detail;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class BatchDetailDialog extends DialogFragment {
    public DetailDialogListener listener;
    public Map<String, DataPoint> pointsBySensor = new HashMap<>();
    public Map<String, String> sensorNames = new HashMap<>();

    public static BatchDetailDialog newInstance(long batchId, long timestamp, Map pointsBySensor, Map sensorNames) {
        Bundle args = new Bundle();
        args.putLong("batch_id", batchId);
        args.putLong("timestamp", timestamp);
        BatchDetailDialog dialog = new BatchDetailDialog();
        dialog.setArguments(args);
        dialog.pointsBySensor = new HashMap<String, DataPoint>(pointsBySensor);
        dialog.sensorNames = new HashMap<String, String>(sensorNames);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after rotation or a process restore, the dialog has lost its points, names
        // and listener, and would list nothing and delete nothing.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        long batchId = args.getLong("batch_id");
        Map<String, DataPoint> points = new TreeMap<>(pointsBySensor);
        Map<String, String> names = sensorNames;
        View view = getLayoutInflater().inflate(R.layout.dialog_batch_detail, null);
        ((TextView) view.findViewById(R.id.tvBatchTime)).setText(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(args.getLong("timestamp"))));
        LinearLayout sensorList = view.findViewById(R.id.llSensorList);
        for (Map.Entry<String, DataPoint> entry : points.entrySet()) {
            DataPoint point = entry.getValue();
            String name = names.get(entry.getKey());
            TextView row = new TextView(requireContext());
            row.setText((name == null || name.isEmpty() ? entry.getKey() : name) + ": "
                    + String.format(Locale.getDefault(), "%.3f", point.getValue()));
            row.setTextColor(requireContext().getColor(point.isInTolerance() ? R.color.success : R.color.error));
            sensorList.addView(row);
        }
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDeleteBatch(batchId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
