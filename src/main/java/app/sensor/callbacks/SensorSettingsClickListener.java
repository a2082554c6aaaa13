/*
 * Handles clicks on the sensor settings screen. Action 0 goes back; any other action checks the
 * form, copies its fields onto the activity's current Sensor and hands that Sensor to the view
 * model's saveSensor. Nothing can be saved until SensorSettingsObserver has stored a Sensor on the
 * activity.
 */
package app.sensor.callbacks;

import android.view.View;
import android.widget.Toast;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.SensorSettingsActivity;

public final class SensorSettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SensorSettingsActivity activity;

    public SensorSettingsClickListener(SensorSettingsActivity sensorSettingsActivity, int action) {
        this.action = action;
        this.activity = sensorSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.onBackPressed();
                return;
            default:
                SensorSettingsActivity sensorSettingsActivity = this.activity;
                // With no Sensor loaded yet, the click is ignored, so pressing save before the
                // data arrives does nothing.
                if (sensorSettingsActivity.sensor != null) {
                    try {
                        // The length is counted in code points, so a character outside the BMP
                        // counts once. Ten Chinese characters pass; eleven show the error and
                        // return before anything is written.
                        String workpieceName = sensorSettingsActivity.binding.workpieceNameInput.getText().toString().trim();
                        // 工件名称最多 10 个字符
                        if (workpieceName == null || workpieceName.codePointCount(0, workpieceName.length()) > 10) {
                            sensorSettingsActivity.binding.workpieceNameInput.setError(sensorSettingsActivity.getString(R.string.workpiece_name_too_long));
                            return;
                        }
                        // Fields are written one at a time. If a later number fails to parse, the
                        // new name is already on the Sensor object even though nothing was saved.
                        sensorSettingsActivity.sensor.workpieceName = workpieceName;
                        String standardSizeText = sensorSettingsActivity.binding.standardSizeInput.getText().toString().trim();
                        // A blank standard size becomes null. Blank bounds reach parseDouble and
                        // throw NumberFormatException, which lands in the catch below.
                        sensorSettingsActivity.sensor.standardSize = standardSizeText.isEmpty() ? null : Double.valueOf(Double.parseDouble(standardSizeText));
                        sensorSettingsActivity.sensor.upperBound = Double.parseDouble(sensorSettingsActivity.binding.upperBoundInput.getText().toString().trim());
                        sensorSettingsActivity.sensor.lowerBound = Double.parseDouble(sensorSettingsActivity.binding.lowerBoundInput.getText().toString().trim());
                        sensorSettingsActivity.sensor.operator = sensorSettingsActivity.binding.operatorInput.getText().toString().trim();
                        // The button is disabled before the save so a second click cannot start
                        // another one. SensorSettingsObserver enables it again when it receives
                        // FALSE.
                        sensorSettingsActivity.binding.saveButton.setEnabled(false);
                        sensorSettingsActivity.viewModel.saveSensor(sensorSettingsActivity.sensor);
                        return;
                    } catch (NumberFormatException e) {
                        Toast.makeText(sensorSettingsActivity, R.string.toast_invalid_number, 0).show();
                        return;
                    }
                }
                return;
        }
    }
}
