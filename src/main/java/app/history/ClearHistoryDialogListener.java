/*
 * Handles item and button clicks from the history screen's dialogs, choosing behaviour by the
 * choice fixed at construction and the which index passed in. Choice 0 handles the tolerance list
 * and choice 1 the clear-history list. Any other choice handles the confirmation of clearing
 * everything, which this class builds for itself with choice 2.
 */
package app.history;

import android.content.DialogInterface;
import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.history.HistoryActivity;
import com.fennodex.sensordata.ui.history.HistoryViewModel;

import app.acquisition.SensorQueryCallable;
import app.acquisition2.ServiceBundle;
import app.data.dao.DataPointDao;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dialog2.DialogParams;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.schedule.SchedulerHolder;
import app.protocol.StreamCallbacks;

public final class ClearHistoryDialogListener implements DialogInterface.OnClickListener {
   public final int choice;
   public final HistoryActivity activity;

   public ClearHistoryDialogListener(HistoryActivity activity, int choice) {
      this.choice = choice;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int choice = this.choice;
      HistoryActivity activity = this.activity;
      switch (choice) {
         case 0:
            // Each tolerance item reloads history with loadHistory(true) and writes the picked
            // status into the filter label; an index outside 0 to 2 does nothing.
            if (which >= 0 && which <= 2) {
               activity.viewModel.toleranceFilter = which;
            }
            switch (which) {
               case 0:
                  activity.viewModel.loadHistory(true);
                  activity.binding.tvToleranceFilter.setText(R.string.all_status);
                  return;
               case 1:
                  activity.viewModel.loadHistory(true);
                  activity.binding.tvToleranceFilter.setText(R.string.in_tolerance);
                  return;
               case 2:
                  activity.viewModel.loadHistory(true);
                  activity.binding.tvToleranceFilter.setText(R.string.out_of_tolerance);
                  return;
               default:
                  return;
            }
         case 1:
            switch (which) {
               case 0: {
                  // Clearing everything is not done here: a confirmation dialog opens, and its
                  // positive button comes back into this class as choice 2.
                  MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                  builder.setTitle(R.string.confirm_clear_history_title);
                  DialogParams params = new DialogParams(activity);
                  params.message = params.context.getText(R.string.confirm_clear_all);
                  builder.setPositiveButton(R.string.confirm_delete_action, new ClearHistoryDialogListener(activity, 2));
                  builder.setNegativeButton(R.string.cancel, null);
                  params.applyTo(builder).show();
                  return;
               }
               case 1:
                  // The cutoff is now minus 7 days in milliseconds: 7 × 86,400,000 = 604,800,000;
                  // the 30-day case below uses 30 × 86,400,000 = 2,592,000,000.
                  activity.viewModel.clearByTimeRange(System.currentTimeMillis() - 604800000L);
                  return;
               case 2:
                  activity.viewModel.clearByTimeRange(System.currentTimeMillis() - 2592000000L);
                  return;
               default:
                  return;
            }
         default: {
            // Confirmed: delete all history in the background
            HistoryViewModel model = activity.viewModel;
            // loading is set to true before the work starts. The deleteAll callable over the DAO
            // is then wrapped, subscribed on Schedulers.io() and observed on SchedulerHolder's
            // scheduler, and its outcome goes to HistoryActionConsumer kinds 4 and 5 on the same
            // view model. The button's which value plays no part.
            model.loading.setValue(Boolean.TRUE);
            ServiceBundle useCase = model.clearHistoryUseCase;
            Log.d("ClearHistoryUseCase", "\u6e05\u7406\u5168\u90e8\u6570\u636e");
            DataPointDao dao = useCase.repository.dao;
            SensorQueryCallable deleteAll = new SensorQueryCallable(1, dao);
            Single source = Single.fromCallable(deleteAll);
            StreamCallbacks onComplete = new StreamCallbacks(3);
            source.map(onComplete).subscribeOn(Schedulers.io()).observeOn(SchedulerHolder.getScheduler())
                  .subscribe(new HistoryActionConsumer(model, 4), new HistoryActionConsumer(model, 5));
            return;
         }
      }
   }
}
