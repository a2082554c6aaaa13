/*
 * Routes results back into HistoryViewModel, with kind choosing the case. Kinds 0 and 1 hand
 * records.f either the received list or, on a Throwable, an empty list. Kinds 2 and 4 take an
 * Integer count, pass FALSE to loading.f and a toast_data_cleared message to error.f, then call
 * loadHistory(true). Kind 3 and any other kind take a Throwable, pass FALSE to loading.f and
 * toast_delete_failed_simple to error.f.
 */
package app.history;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.ui.history.HistoryViewModel;

import app.broadcast.ColorResources;
import app.sensor.ui.ListUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class HistoryActionConsumer implements Consumer {
    public final int kind;
    public final HistoryViewModel viewModel;

    public HistoryActionConsumer(HistoryViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        HistoryViewModel viewModel = this.viewModel;
        switch (kind) {
            case 0:
                List list = (List) obj;
                viewModel.getClass();
                // The list is converted through ListUtils.toArrayList before it reaches records.f.
                ArrayList arrayList = ListUtils.toArrayList(list);
                viewModel.records.setValue(arrayList);
                return;
            case 1:
                Throwable th = (Throwable) obj;
                viewModel.getClass();
                ArrayList arrayList2 = new ArrayList<>();
                viewModel.records.setValue(arrayList2);
                return;
            case 2:
                // The count becomes the format argument, so an Integer 12 fills the placeholder of
                // toast_data_cleared with 12.
                Object[] objArr = {(Integer) obj};
                viewModel.loading.setValue(Boolean.FALSE);
                // Text is resolved through ColorResources.contextOf on the application instance,
                // so no view context is needed; success and failure messages both go through
                // error.f.
                viewModel.error.setValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_data_cleared, objArr));
                viewModel.loadHistory(true);
                return;
            case 3:
                Throwable th2 = (Throwable) obj;
                viewModel.loading.setValue(Boolean.FALSE);
                viewModel.error.setValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_delete_failed_simple));
                return;
            case 4:
                Object[] objArr2 = {(Integer) obj};
                viewModel.loading.setValue(Boolean.FALSE);
                viewModel.error.setValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_data_cleared, objArr2));
                viewModel.loadHistory(true);
                return;
            default:
                Throwable th3 = (Throwable) obj;
                viewModel.loading.setValue(Boolean.FALSE);
                viewModel.error.setValue(ColorResources.getResources(SensorDataApplication.instance).getString(R.string.toast_delete_failed_simple));
                return;
        }
    }
}
