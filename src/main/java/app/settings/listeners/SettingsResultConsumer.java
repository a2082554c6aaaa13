/*
 * Receives the result of loading the settings list and publishes it through viewModel.items.g.
 * Kind 0 converts the loaded list with ListUtils.toArrayList; any other kind treats the value as a
 * failure.
 */
package app.settings.listeners;

import app.sensor.ui.ListUtils;
import io.reactivex.rxjava3.functions.Consumer;
import com.fennodex.sensordata.ui.settings.SettingsViewModel;

import java.util.ArrayList;
import java.util.List;

public final class SettingsResultConsumer implements Consumer {

    // 0 handles a loaded list, anything else handles a failure
    public final int kind;

    public final SettingsViewModel viewModel;

    public SettingsResultConsumer(SettingsViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        SettingsViewModel viewModel = this.viewModel;
        switch (kind) {
            case 0:
                List loaded = (List) value;
                ArrayList converted = ListUtils.toArrayList(loaded);
                viewModel.items.postValue(converted);
                break;
            default:
                Throwable error = (Throwable) value;
                // On failure an empty list is published, so observers of items always get a list,
                // never nothing.
                ArrayList empty = new ArrayList();
                viewModel.items.postValue(empty);
        }

    }
}
