/*
 * Time filter dialog of the history screen: today / this week / this month presets and a start
 * and end date picked with DatePickerDialog. The range lives in startTime and endTime and is shown
 * by updateRangeText; OK applies it through DateRangeDialogListener 0 and Cancel resets the label
 * through DateRangeDialogListener 1, both reaching the activity through callback.owner.
 */
package app.ui2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fennodex.sensordata.R;

import app.devices.DeviceScanHandler;
import app.sensor.ui.DateUtils;

import java.util.Calendar;
import java.util.Date;

public final class HistoryFilterDialog extends DialogFragment {
    public Long startTime;
    public Long endTime;
    public DeviceScanHandler callback;
    public TextView startText;
    public TextView endText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.dialog_time_range_filter, null);
        startText = view.findViewById(R.id.tvStartDate);
        endText = view.findViewById(R.id.tvEndDate);
        startText.setOnClickListener(new DateRangeClickListener(this, 0));
        endText.setOnClickListener(new DateRangeClickListener(this, 1));
        view.findViewById(R.id.btnToday).setOnClickListener(new DateRangeClickListener(this, 2));
        view.findViewById(R.id.btnWeek).setOnClickListener(new DateRangeClickListener(this, 3));
        view.findViewById(R.id.btnMonth).setOnClickListener(new DateRangeClickListener(this, 4));
        updateRangeText();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.time_range)
                .setView(view)
                .setPositiveButton(R.string.ok, new DateRangeDialogListener(this, 0))
                .setNegativeButton(R.string.cancel, new DateRangeDialogListener(this, 1))
                .create();
    }

    /** Start dates begin at 00:00:00.000 and end dates stop at 23:59:59.999 of the picked day. */
    public void showDatePicker(boolean start) {
        Calendar shown = Calendar.getInstance();
        Long current = start ? startTime : endTime;
        if (current != null) {
            shown.setTimeInMillis(current);
        }
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            if (start) {
                picked.set(year, month, day, 0, 0, 0);
                picked.set(Calendar.MILLISECOND, 0);
                startTime = picked.getTimeInMillis();
            } else {
                picked.set(year, month, day, 23, 59, 59);
                picked.set(Calendar.MILLISECOND, 999);
                endTime = picked.getTimeInMillis();
            }
            updateRangeText();
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void updateRangeText() {
        if (startText != null) {
            startText.setText(startTime == null ? "" : DateUtils.dateFormat.format(new Date(startTime)));
            endText.setText(endTime == null ? "" : DateUtils.dateFormat.format(new Date(endTime)));
        }
    }
}
