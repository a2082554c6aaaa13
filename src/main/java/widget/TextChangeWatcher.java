/*
 * Text watcher of the sensor settings screen's workpiece-name field (kind 1): once the name is
 * edited again, the "name too long" error that the save button set on the field is cleared.
 */
package widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.fennodex.sensordata.ui.main.SensorSettingsActivity;

public final class TextChangeWatcher implements TextWatcher {
    public final SensorSettingsActivity activity;
    public final int kind;

    public TextChangeWatcher(SensorSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (kind == 1 && activity.binding.etWorkpieceName.getError() != null) {
            activity.binding.etWorkpieceName.setError(null);
        }
    }
}
