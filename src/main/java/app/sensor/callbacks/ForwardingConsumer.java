/*
 * Passes each ExportResult it receives to MainViewModel's exportEvents through g; the input is
 * cast, so any other type throws ClassCastException.
 */
package app.sensor.callbacks;

import app.export.ExportResult;
import com.fennodex.sensordata.ui.main.MainViewModel;

import java.util.function.Consumer;

/**
 * 将 ExportResult 转发到 exportEvents 的 Consumer。
 */
public final class ForwardingConsumer implements Consumer {
    public final MainViewModel viewModel;

    public ForwardingConsumer(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object obj) {
        ExportResult result = (ExportResult) obj;
        this.viewModel.exportEvents.postValue(result);
    }
}
