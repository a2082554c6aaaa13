/*
 * Button handler for the date range picker dialog. Action 0 applies the range chosen in
 * HistoryFilterDialog: it reloads history through the owning HistoryActivity's view model and
 * shows the range. Any other action reloads and restores the default range label. Both do nothing
 * when the fragment has no callback, and both require callback.owner to be a HistoryActivity, or
 * the cast throws.
 */
package app.ui2;

import android.content.DialogInterface;

import app.sensor.ui.DateUtils;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.history.HistoryActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * 日期选择器按钮监听器
 */
public final class DateRangeDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final HistoryFilterDialog fragment;

    public DateRangeDialogListener(HistoryFilterDialog fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.action) {
            case 0:
                HistoryActivity historyActivity;
                if (this.fragment.callback != null) {
                    // The values are read once before the reload, so the label shows the range as
                    // it was when the button was pressed.
                    Long startDateVal = this.fragment.startTime;
                    Long endDateVal = this.fragment.endTime;

                    // 通知ViewModel
                    historyActivity = (HistoryActivity) this.fragment.callback.owner;
                    historyActivity.viewModel.startTime = startDateVal;
                    historyActivity.viewModel.endTime = endDateVal;
                    boolean isClear = true;
                    // Both actions reload with true.
                    historyActivity.viewModel.reload(isClear);
                    if (startDateVal == null || endDateVal == null) {
                        // Only one end (or none) was picked: the range is open there, and the
                        // label, which names both days, stays as it was.
                        break;
                    }

                    // 判断开始和结束是否为同一天
                    DateFormat formatter = DateUtils.dateFormat;
                    // Comparison uses the shared DateUtils.dateFormat, so two times on the same
                    // calendar day format identically.
                    String startDate = formatter.format(new Date(startDateVal));
                    String endDate = formatter.format(new Date(endDateVal));

                    // Example: if start and end format to the same day, that single date is shown;
                    // otherwise date_range_format combines the two.
                    if (startDate.equals(endDate)) {
                        historyActivity.binding.tvTimeRange.setText(startDate);
                    } else {
                        String displayText = historyActivity.getString(R.string.date_range_format, startDate, endDate);
                        historyActivity.binding.tvTimeRange.setText(displayText);
                    }
                }
                break;
            case 1:
            default:
                if (this.fragment.callback != null) {
                    historyActivity = (HistoryActivity) this.fragment.callback.owner;
                    historyActivity.viewModel.startTime = null;
                    historyActivity.viewModel.endTime = null;
                    boolean isClear = true;
                    historyActivity.viewModel.reload(isClear);
                    // Only the label is reset here; the fragment's startTime and endTime are left
                    // unchanged.
                    historyActivity.binding.tvTimeRange.setText(R.string.time_range);
                }
        }
    }
}
