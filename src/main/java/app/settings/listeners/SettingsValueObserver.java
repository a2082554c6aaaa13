/*
 * Copies observed settings values into the settings screen's widgets, with valueType choosing the
 * target. 0 is the interval field, 1 the storage interval field, 2 max rows, 3 the enabled switch,
 * 4 the acquisition-mode radios, and any other value is a message to toast. Each value is cast to
 * the type its case expects, so an observer must only be registered on data of that type. After a
 * text field is updated, its cursor is moved to the end.
 */
package app.settings.listeners;

import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.fennodex.sensordata.domain.model.AcquisitionMode;
import com.fennodex.sensordata.ui.settings.SettingsActivity;

import java.math.BigDecimal;

public final class SettingsValueObserver implements Observer {

    // selects which settings value this observer shows
    public final int valueType;

    public final SettingsActivity activity;

    public SettingsValueObserver(SettingsActivity activity, int valueType) {
        this.valueType = valueType;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        int valueType = this.valueType;
        SettingsActivity activity = this.activity;
        switch (valueType) {
            case 0:
                Double interval = (Double) value;
                // A null value leaves the field as it was.
                if (interval != null) {
                    // Passing through float and BigDecimal gives plain, trimmed text: 2.0 becomes
                    // "2.0" and then "2", and 1.0E-4 becomes "0.0001" instead of exponent form.
                    // The float step can round a double that needs more precision than a float
                    // holds.
                    String intervalText = (new BigDecimal(Float.toString(interval.floatValue()))).stripTrailingZeros()
                            .toPlainString();
                    activity.binding.etInterval.setText(intervalText);
                    EditText intervalField = activity.binding.etInterval;
                    // Setting the text resets the cursor, so it is placed after the last character
                    // for further typing.
                    intervalField.setSelection(intervalField.getText().length());
                }
                break;
            case 1:
                Double storageInterval = (Double) value;
                if (storageInterval != null) {
                    String storageText = (new BigDecimal(Float.toString(storageInterval.floatValue())))
                            .stripTrailingZeros().toPlainString();
                    activity.binding.etStorageInterval.setText(storageText);
                    EditText storageField = activity.binding.etStorageInterval;
                    storageField.setSelection(storageField.getText().length());
                }
                break;
            case 2:
                Integer maxRows = (Integer) value;
                if (maxRows != null) {
                    activity.binding.etMaxRows.setText(String.valueOf(maxRows));
                    EditText maxRowsField = activity.binding.etMaxRows;
                    maxRowsField.setSelection(maxRowsField.getText().length());
                }
                break;
            case 3:
                Boolean enabled = (Boolean) value;
                // A null value unchecks the switch instead of being skipped.
                activity.binding.switchEnabled.setChecked(Boolean.TRUE.equals(enabled));
                break;
            case 4:
                AcquisitionMode mode = (AcquisitionMode) value;
                if (mode != null) {
                    // This also sets activity.acquisitionMode, so saving without touching the
                    // radios keeps the observed mode.
                    activity.acquisitionMode = mode;
                    activity.binding.rbAcquisitionSingle.setChecked(mode == AcquisitionMode.SINGLE);
                    activity.binding.rbAcquisitionLinked.setChecked(mode == AcquisitionMode.LINKED);
                }
                break;
            default:
                String message = (String) value;
                // Null or empty messages produce no toast.
                if (message != null && !message.isEmpty()) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
        }

    }
}
