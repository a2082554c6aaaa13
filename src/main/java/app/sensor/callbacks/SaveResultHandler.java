/*
 * Turns a save outcome into two values on SensorSettingsViewModel. Kind 0 treats any value as
 * success; any other kind treats the value as a Throwable. Both give errorLiveData a localized
 * message and saveStatusLiveData TRUE or FALSE.
 */
package app.sensor.callbacks;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.ui.main.SensorSettingsViewModel;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.functions.Consumer;

public final class SaveResultHandler implements Consumer {
    public final int kind;
    public final SensorSettingsViewModel viewModel;

    public SaveResultHandler(SensorSettingsViewModel sensorSettingsViewModel, int kind) {
        this.kind = kind;
        this.viewModel = sensorSettingsViewModel;
    }

    @Override
    public final void accept(Object obj) {
        String string;
        switch (this.kind) {
            case 0:
                // The Boolean is never read, so even a FALSE produces the saved message and TRUE.
                Boolean saved = (Boolean) obj;

                string = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.toast_saved, new Object[0]);

                this.viewModel.errorLiveData.setValue(string);
                this.viewModel.saveStatusLiveData.setValue(Boolean.TRUE);
                return;
            default:
                Throwable error = (Throwable) obj;

                // The failure text is toast_save_failed_reason formatted with the exception's
                // message. Like the success text, it goes through errorLiveData.
                string = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.toast_save_failed_reason, error.getMessage());

                this.viewModel.errorLiveData.setValue(string);
                this.viewModel.saveStatusLiveData.setValue(Boolean.FALSE);
                return;
        }
    }
}
