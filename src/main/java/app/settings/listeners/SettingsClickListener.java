/*
 * Handles the settings screen's buttons, with action choosing the job: close the screen, open a
 * single-choice language dialog, or check and save the storage interval, max export rows and
 * acquisition mode. Saving reads both text fields from activity.binding and checks them in a fixed
 * order: empty, parse, fixed range, three decimals, positive rows, then the view model's minimum.
 * Any failed check stops with a toast. On success it writes the mode and row count to the view
 * model and SensorPrefs and passes the interval to applyStorageInterval. It then either shows a
 * confirmation dialog or closes the screen.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dialog2.DialogParams;
import app.sensor.ui.SensorPrefs;
import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.AcquisitionMode;
import com.fennodex.sensordata.ui.settings.SettingsActivity;
import com.fennodex.sensordata.ui.settings.SettingsViewModel;
import dialogs.DialogButtonListener;
import ui.history.DeleteConfirmListener;

public final class SettingsClickListener implements View.OnClickListener {

    // 0 closes the screen, 1 opens the language picker, anything else saves the settings
    public final int action;

    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        SettingsActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                break;
            case 1:
                // Labels and languageTags are matched by position, so a new language needs an
                // entry at the same index in both arrays.
                String[] labels = new String[]{activity.getString(R.string.language_follow_system),
                        activity.getString(R.string.language_chinese), activity.getString(R.string.language_english)};
                String[] languageTags = new String[]{"", "zh-CN", "en"};
                MaterialAlertDialogBuilder languageDialog = new MaterialAlertDialogBuilder(activity);
                languageDialog.setTitle(R.string.app_language);
                // The saved language index decides which row starts checked.
                int checkedIndex = SettingsActivity.getSelectedLanguageIndex();
                // The listener gets the tag array, not the labels, together with kind 2.
                DeleteConfirmListener languageListener = new DeleteConfirmListener(activity, 2, languageTags);
                // Items, listener, checked row and the single-choice flag are set straight on the
                // dialog's params before show().
                DialogParams params = new DialogParams(activity);
                params.items = labels;
                params.onClickListener = languageListener;
                params.checkedItem = checkedIndex;
                params.isSingleChoice = true;
                params.applyTo(languageDialog.setNegativeButton(R.string.cancel, null));
                languageDialog.show();
                break;
            default:
                String intervalText = activity.binding.etStorageInterval.getText().toString();
                // Both fields are checked for emptiness before any parsing, so an empty field gets
                // its own message instead of the generic invalid-value toast.
                if (intervalText.isEmpty()) {
                    Toast.makeText(activity, R.string.toast_enter_storage_interval,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String maxRowsText = activity.binding.etMaxRows.getText().toString();
                    if (maxRowsText.isEmpty()) {
                        Toast.makeText(activity, R.string.toast_enter_max_rows, Toast.LENGTH_SHORT).show();
                    } else {
                        // A parse failure in either field jumps to the catch below; "1.5" in max
                        // rows fails Integer.parseInt even when the interval is fine.
                        try {
                            // The view model's minimum is read before parsing but is compared only
                            // after the fixed range checks pass.
                            double minInterval = activity.viewModel.minStorageInterval;
                            double interval = Double.parseDouble(intervalText);
                            int maxRows = Integer.parseInt(maxRowsText);
                            // A NaN, infinite or too small interval skips both inner blocks and
                            // reaches the range toast after them.
                            if (Double.isFinite(interval) && interval >= 0.01d && interval <= 9.223372036854776E15d
                                    && interval <= 3.4028234663852886E38d) {
                                // the interval may have at most three decimal places and must lie in the allowed range
                                double scaled = 1000.0d * interval;
                                // Multiplying by 1000 and comparing with the nearest integer
                                // allows at most three decimals. 0.255 gives 255.0 and passes;
                                // 0.2505 gives 250.5 and is rejected. 0.1 passes this test but
                                // fails the 0.25 lower bound. Every rejected case falls through to
                                // the range toast.
                                if (Math.abs(scaled - Math.rint(scaled)) < 0.000001d
                                        && interval >= 0.25d && interval <= 3600.0d) {
                                    // Zero or negative row counts stop here, so nothing is saved
                                    // unless both values are valid.
                                    if (maxRows <= 0) {
                                        Toast.makeText(activity, R.string.max_export_rows_invalid,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // An interval inside 0.25 to 3600 can still be refused when it
                                    // is below the view model's current minimum; the message shows
                                    // that minimum.
                                    if (interval < minInterval) {
                                        Toast.makeText(activity,
                                                activity.getString(R.string.storage_interval_minimum,
                                                        String.valueOf(minInterval)),
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    SettingsViewModel model = activity.viewModel;
                                    AcquisitionMode mode = activity.acquisitionMode;
                                    // The mode comes from activity.acquisitionMode, which the
                                    // radio listener and the value observer set. It is pushed into
                                    // the view model and also stored under acquisition_mode.
                                    model.acquisitionMode.setValue(mode);
                                    String modeValue = mode.getValue();
                                    model.sensorPrefs.prefs.edit().putString("acquisition_mode", modeValue)
                                            .apply();
                                    activity.viewModel.applyStorageInterval(interval);
                                    SettingsViewModel rowsModel = activity.viewModel;
                                    rowsModel.maxExportRows.setValue(maxRows);
                                    SensorPrefs sensorPrefs = rowsModel.sensorPrefs;
                                    if (maxRows <= 0) {
                                        maxRows = 100000;
                                    }

                                    sensorPrefs.prefs.edit()
                                            .putInt("max_export_rows", maxRows)
                                            .apply();
                                    // This reads the view model's storageInterval after
                                    // applyStorageInterval. If it differs from the entered value
                                    // by more than 0.01, a non-cancelable dialog is shown whose OK
                                    // button gets a DialogButtonListener of kind 1. Otherwise a
                                    // toast confirms and the screen closes.
                                    if (Math.abs(activity.viewModel.storageInterval - interval) > 0.01d) {
                                        String message = "" + activity
                                                .getString(R.string.msg_storage_interval_updated, interval)
                                                + activity
                                                .getString(R.string.msg_settings_take_effect);
                                        MaterialAlertDialogBuilder savedDialog = new MaterialAlertDialogBuilder(activity);
                                        savedDialog.setTitle(R.string.settings_saved);
                                        savedDialog.setMessage(message);
                                        savedDialog.setPositiveButton(R.string.ok, new DialogButtonListener(1, activity));
                                        savedDialog.setCancelable(false);
                                        savedDialog.show();
                                        return;
                                    }

                                    Toast.makeText(activity, R.string.settings_saved, Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                    return;
                                }
                            }

                            // Reached by any interval that fails the finite, range or
                            // three-decimal checks.
                            Toast.makeText(activity,
                                    activity.getString(R.string.storage_interval_invalid,
                                            String.valueOf(0.25d), String.valueOf(3600)),
                                    Toast.LENGTH_SHORT).show();
                        } catch (NumberFormatException e) {
                            // Covers a non-numeric interval, or a max rows value that is not an
                            // integer or lies outside the int range.
                            Toast.makeText(activity, R.string.toast_invalid_value, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        }

    }
}
