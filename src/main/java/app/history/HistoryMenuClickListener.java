/*
 * Handles clicks on the history screen's menu entries and picks the action from the position given
 * at construction. Position 0 closes the activity, 1 opens the time filter dialog, 2 shows the
 * tolerance status list and any other value shows the clear-history list. The two list dialogs
 * hand item clicks to ClearHistoryDialogListener with choice 0 or 1.
 */
package app.history;

import android.view.View;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.history.HistoryActivity;

import app.devices.DeviceScanHandler;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dialog2.DialogParams;
import app.ui2.HistoryFilterDialog;

public final class HistoryMenuClickListener implements View.OnClickListener {
   public final int position;
   public final HistoryActivity activity;

   public HistoryMenuClickListener(HistoryActivity activity, int position) {
      this.position = position;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int position = this.position;
      HistoryActivity activity = this.activity;
      switch (position) {
         case 0:
            activity.finish();
            return;
         case 1: {
            HistoryFilterDialog dialog = new HistoryFilterDialog();
            dialog.callback = new DeviceScanHandler(2, activity);
            dialog.show(activity.getSupportFragmentManager(), "time_filter");
            return;
         }
         case 2: {
            // Item order matters: ClearHistoryDialogListener choice 0 maps which 0, 1 and 2 to
            // all, in-tolerance and out-of-tolerance.
            String[] items = new String[]{activity.getString(R.string.all_status), activity.getString(R.string.in_tolerance),
                  activity.getString(R.string.out_of_tolerance)};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle(R.string.tolerance_status);
            ClearHistoryDialogListener listener = new ClearHistoryDialogListener(activity, 0);
            DialogParams params = new DialogParams(activity);
            params.items = items;
            params.itemClickListener = listener;
            params.applyTo(builder).show();
            return;
         }
         default: {
            // Index 0 clears everything after a confirmation, while ClearHistoryDialogListener
            // maps indexes 1 and 2 to 7- and 30-day cutoffs, so the array order and the day counts
            // must stay in step with that class.
            String[] items = new String[]{activity.getString(R.string.clear_all),
                  activity.getString(R.string.clear_days_ago, Integer.valueOf(7)),
                  activity.getString(R.string.clear_days_ago, Integer.valueOf(30))};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle(R.string.clear_history);
            ClearHistoryDialogListener listener = new ClearHistoryDialogListener(activity, 1);
            DialogParams params = new DialogParams(activity);
            params.items = items;
            params.itemClickListener = listener;
            builder.setNegativeButton(R.string.cancel, null);
            params.applyTo(builder).show();
            return;
         }
      }
   }
}
