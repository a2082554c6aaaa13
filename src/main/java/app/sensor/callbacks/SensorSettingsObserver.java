/*
 * Fills the sensor settings screen and reacts to its results, depending on kind. Kind 0 copies a
 * loaded Sensor into the form and keeps it on the activity for SensorSettingsClickListener to
 * edit. Kind 1 handles the save outcome, and any other kind shows a non-null String as a short
 * toast.
 */
package app.sensor.callbacks;

import android.widget.TextView;
import android.widget.Toast;

import app.sensor.ui.SensorNameUtils;

import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.SensorSettingsActivity;

public final class SensorSettingsObserver implements androidx.lifecycle.Observer {
    public final int kind;
    public final SensorSettingsActivity activity;

    public SensorSettingsObserver(SensorSettingsActivity sensorSettingsActivity, int kind) {
        this.kind = kind;
        this.activity = sensorSettingsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        String str;
        switch (this.kind) {
            case 0:
                Sensor sensor = (Sensor) obj;
                if (sensor != null) {
                    this.activity.sensor = sensor;
                    // The name is shown only when SensorNameUtils.isValidMac accepts it; anything
                    // else shows "--".
                    this.activity.binding.sensorNameText.setText(SensorNameUtils.isValidMac(sensor.name) ? SensorNameUtils.trimOrEmpty(sensor.name) : "--");
                    this.activity.binding.workpieceNameInput.setText(sensor.workpieceName);
                    // A null standard size shows an empty field, which the click listener turns
                    // back into null when saving.
                    if (sensor.standardSize != null) {
                        this.activity.binding.standardSizeInput.setText(String.valueOf(sensor.standardSize));
                    } else {
                        this.activity.binding.standardSizeInput.setText("");
                    }
                    // Missing bounds show 5.0 for the upper bound and 1.0 for the lower one.
                    // Saving an untouched form therefore writes those values onto the Sensor.
                    this.activity.binding.upperBoundInput.setText(String.valueOf(sensor.upperBound != null ? sensor.upperBound : 5.0));
                    this.activity.binding.lowerBoundInput.setText(String.valueOf(sensor.lowerBound != null ? sensor.lowerBound : 1.0));
                    SensorSettingsActivity sensorSettingsActivity = this.activity;
                    TextView textView = sensorSettingsActivity.binding.operatorInput;
                    if (sensor.operator != null) {
                        str = sensor.operator;
                    } else {
                        str = "";
                    }
                    textView.setText(str);
                    return;
                }
                return;
            case 1:
                Boolean saved = (Boolean) obj;
                // TRUE returns RESULT_OK (-1) to the caller and closes the screen.
                if (Boolean.TRUE.equals(saved)) {
                    this.activity.setResult(-1);
                    this.activity.finish();
                    return;
                }
                SensorSettingsActivity sensorSettingsActivity2 = this.activity;
                // FALSE enables the save button again. A null value gives setEnabled(false), so
                // the button stays disabled.
                sensorSettingsActivity2.binding.saveButton.setEnabled(Boolean.FALSE.equals(saved));
                return;
            default:
                String message = (String) obj;
                if (message != null) {
                    Toast.makeText(this.activity, message, 0).show();
                    return;
                }
                return;
        }
    }
}
