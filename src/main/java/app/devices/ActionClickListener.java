/*
 * Routes clicks from several list screens through one listener, where the integer action picks the
 * behaviour: 0 connects or disconnects a device row, 1 (a history sensor row) does nothing more,
 * 2 loads all stored records for a batch for the history fragment, and any other value
 * forwards a string to the history adapter's callback. The context and data fields are cast
 * differently in each branch, so whoever builds the listener must pair each action with matching
 * objects. DeviceAdapter, for example, builds action 0 with a DeviceScanHandler and a DeviceItem.
 */
package app.devices;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.ui.device.DeviceListActivity;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;

import app.history.HistoryAdapter;
import app.sensor.callbacks.BatchHistoryAdapter;
import app.sensor.callbacks.BatchHistoryItem;
import app.sensor.callbacks.StringCallback;
import ble.MultiDeviceManager;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import ui.history.BatchDetailCallback;
import ui.history.HistoryFragment;
import ui.history.SensorListConsumer;

import java.util.Map;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction and read only by onClick to choose the branch.
     */
    public final int action;
    public final Object context;
    public final Object data;

    /**
     * Argument order differs from field order: src becomes context and requestCode becomes action.
     */
    public ActionClickListener(Object src, int requestCode, Object data) {
        this.action = requestCode;
        this.context = src;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        DeviceItem item;
        switch (this.action) {
            case 0:
                DeviceScanHandler adapter = (DeviceScanHandler) this.context;
                item = (DeviceItem) this.data;
                if (adapter != null) {
                    // CONNECTED rows disconnect and CONNECTING or OCCUPIED rows do nothing, so
                    // repeated taps during an attempt start no second connection. Every other
                    // state starts a connection, including DISCONNECTED and a null state.
                    if (item.connectionState == ConnectionState.CONNECTED) {
                        // Disconnect
                        DeviceListActivity scan = (DeviceListActivity) adapter.owner;
                        DeviceListViewModel viewModel = scan.viewModel;
                        viewModel.scanner.disconnect(item.address);
                    } else if (item.connectionState != ConnectionState.CONNECTING && item.connectionState != ConnectionState.OCCUPIED) {
                        // Connect
                        DeviceListActivity scan2 = (DeviceListActivity) adapter.owner;
                        DeviceListViewModel viewModel = scan2.viewModel;
                        MultiDeviceManager multiDeviceManager = viewModel.scanner;
                        // At most four devices may be connected: with four already connected, the
                        // tap only hands a limit message formatted with 4 to statusMessage and
                        // calls no connect.
                        if (multiDeviceManager.getConnectedCount() >= 4) {
                            int maxConnections = 4;
                            String str = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(R.string.toast_max_connections_reached, Integer.valueOf(maxConnections));
                            viewModel.statusMessage.setValue(str);
                        } else {
                            multiDeviceManager.connect(item.device);
                        }
                    }
                }
                break;
            case 1:

                HistoryAdapter adapter2 = (HistoryAdapter) this.context;
                break;
            case 2:

                BatchHistoryAdapter adapter3 = (BatchHistoryAdapter) this.context;
                BatchHistoryItem batchItem = (BatchHistoryItem) this.data;
                BatchDetailCallback listener = adapter3.listener;
                // Without a detail listener on the adapter, the click is ignored.
                if (listener != null) {
                    long id = batchItem.batchId;
                    long startTime = batchItem.timestamp;
                    Map operators = batchItem.operators;
                    HistoryFragment callback3 = listener.fragment;
                    // Fetches every stored record, builds two SensorListConsumer instances that
                    // differ only in their last argument (0 and 1), and combines them into one
                    // subscription. Adding that subscription to lifecycleDisposables ties it to
                    // the fragment.
                    Single source = callback3.viewModel.sensorRepository.observeMaxSequence();
                    Single a2 = source.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                    SensorListConsumer callback8 = new SensorListConsumer(callback3, id, startTime, operators, 0);
                    SensorListConsumer callback9 = new SensorListConsumer(callback3, id, startTime, operators, 1);
                    Disposable subscription = a2.subscribe(callback8, callback9);
                    callback3.lifecycleDisposables.add(subscription);
                }
                break;
            // Any action other than 0, 1 or 2 treats data as a String and passes it on only when
            // the adapter has a StringCallback.
            default:
                HistoryAdapter adapter4 = (HistoryAdapter) this.context;
                String str2 = (String) this.data;
                StringCallback callback3 = adapter4.listener;
                if (callback3 != null) {
                    callback3.onResult(str2);
                }
                break;
        }

    }
}
