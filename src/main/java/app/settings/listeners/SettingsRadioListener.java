/*
 * Maps the acquisition-mode radio group onto activity.acquisitionMode: rbAcquisitionSingle gives
 * SINGLE and any other checked id gives LINKED. Nothing is saved here; the save action in
 * SettingsClickListener reads and persists the field later.
 */
package app.settings.listeners;

import android.widget.RadioGroup;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.AcquisitionMode;
import com.fennodex.sensordata.ui.settings.SettingsActivity;

public final class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public SettingsRadioListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        SettingsActivity activity = this.activity;
        AcquisitionMode mode;
        if (checkedId == R.id.rbAcquisitionSingle) {
            mode = AcquisitionMode.SINGLE;
        } else {
            mode = AcquisitionMode.LINKED;
        }

        activity.acquisitionMode = mode;
    }
}
