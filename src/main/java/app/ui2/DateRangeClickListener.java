/*
 * Click handler for the history filter's date controls. Actions 0 and 1 open the date picker for
 * the start and end date. Action 2 sets today, 3 this week so far and any other value this month
 * so far. Each preset writes startTime and endTime on HistoryFilterDialog and then calls
 * updateRangeText so the shown range matches.
 */
package app.ui2;

import android.view.View;

import app.sensor.ui.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateRangeClickListener implements View.OnClickListener {
    public final int action;
    public final HistoryFilterDialog fragment;

    public DateRangeClickListener(HistoryFilterDialog fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // true selects the start date; the next case passes false for the end date.
                this.fragment.showDatePicker(true);
                break;
            case 1:
                this.fragment.showDatePicker(false);
                break;
            case 2:
                SimpleDateFormat todayFormat = DateUtils.dateFormat;
                Calendar now = Calendar.getInstance();
                now.set(Calendar.HOUR_OF_DAY, 0);  // 获取今天开始时间
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                // The start is local midnight of the current day, using the default time zone.
                this.fragment.startTime = now.getTimeInMillis();
                // Only the today preset ends at the end of the day; the week and month presets end
                // at the current instant.
                this.fragment.endTime = DateUtils.endOfToday();
                this.fragment.updateRangeText();
                break;
            case 3:
                SimpleDateFormat weekFormat = DateUtils.dateFormat;
                Calendar week = Calendar.getInstance();
                // getFirstDayOfWeek follows the default locale (for example Sunday or Monday), so
                // the week start varies by locale.
                week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());  // 获取本周开始至今
                week.set(Calendar.HOUR_OF_DAY, 0);
                week.set(Calendar.MINUTE, 0);
                week.set(Calendar.SECOND, 0);
                week.set(Calendar.MILLISECOND, 0);
                // Example: on a Wednesday afternoon in a Monday-first locale, start is Monday
                // 00:00:00.000 of the same week.
                this.fragment.startTime = week.getTimeInMillis();
                this.fragment.endTime = System.currentTimeMillis();
                this.fragment.updateRangeText();
                break;
            default:
                SimpleDateFormat monthFormat = DateUtils.dateFormat;
                Calendar month = Calendar.getInstance();
                // Example: partway through a month, start becomes the 1st at 00:00:00.000 and end
                // the current moment.
                month.set(Calendar.DAY_OF_MONTH, 1);  // 获取本月开始时间
                month.set(Calendar.HOUR_OF_DAY, 0);
                month.set(Calendar.MINUTE, 0);
                month.set(Calendar.SECOND, 0);
                month.set(Calendar.MILLISECOND, 0);
                this.fragment.startTime = month.getTimeInMillis();
                this.fragment.endTime = System.currentTimeMillis();
                this.fragment.updateRangeText();
        }
    }
}
