/*
 * Handles taps on a sensor card's buttons, branching on kind and acting through the adapter's
 * actionListener; kinds 1 and up do nothing without a listener. Kind 1 opens
 * SensorSettingsActivity for this sensor. Kind 2 sends a zero command through an Rx chain built on
 * MainViewModel. Any other kind disconnects a connected device or starts connecting one that is
 * not connected. The captured SensorInfo supplies the key, names and connection state, all read at
 * tap time.
 */
package app.sensor.callbacks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import io.reactivex.rxjava3.core.Single;
import androidx.lifecycle.MutableLiveData;
import app.codec.Schedulers;
import app.schedule.SchedulerHolder;
import app.sensor.ui.SensorNameUtils;

import ble.BleManager;
import ble.MultiDeviceManager;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;
import com.fennodex.sensordata.ui.main.SensorSettingsActivity;

import androidx.fragment.app.FragmentActivity;
import io.reactivex.rxjava3.core.Scheduler;


import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;


import ui.history.RealtimeActions;
import ui.history.RealtimeFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 传感器卡片按钮的点击监听器。
 * 按 kind 分别打开传感器设置、发送清零指令，或根据连接状态断开 / 连接设备。
 */
public final class DeviceActionClickListener implements View.OnClickListener {

    public final int kind;
    public final SensorCardAdapter adapter;
    public final SensorInfo sensor;

    public DeviceActionClickListener(SensorCardAdapter adapter, SensorInfo sensor, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.sensor = sensor;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0:
            RealtimeActions actionListener = adapter.actionListener;
            break;
        case 1:
            RealtimeActions actionListener1 = adapter.actionListener;
            if (actionListener1 != null) {
                RealtimeFragment fragment = actionListener1.fragment;
                // In-app navigation is marked on the host only when the fragment has a host whose
                // activity is a MainActivity.
                if (fragment.getActivity() instanceof MainActivity) {
                    FragmentActivity hostActivity = fragment.getActivity();
                    ((MainActivity) hostActivity).isNavigatingWithinApp = true;
                    Log.d("MainActivity", "[setNavigatingWithinApp] 设置为: true");
                }

                Intent intent = new Intent(fragment.getContext(), SensorSettingsActivity.class);
                intent.putExtra("sensor_id", sensor.sensorKey);
                // The name is chosen in this order: a non-blank custom name, else the address when
                // it is a valid MAC, else the default name; for example, a custom name made only
                // of spaces falls through to the address.
                String name = sensor.customName;
                if (name != null && !name.trim().isEmpty()) {
                    // 有自定义名称，直接使用
                } else if (SensorNameUtils.isValidMac(sensor.address)) {
                    name = SensorNameUtils.trimOrEmpty(sensor.address);
                } else {
                    name = sensor.defaultName;
                }

                intent.putExtra("sensor_name", name);
                Object hostCheck = fragment.getHost();
                // The intent is built before this check, but starting it needs the host context,
                // so a detached fragment ends in IllegalStateException and no activity starts.
                if (hostCheck == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }

                fragment.startActivity(intent);
            }
            break;
        case 2:
            RealtimeActions actionListener2 = adapter.actionListener;
            if (actionListener2 != null) {

                MainViewModel viewModel = actionListener2.fragment.viewModel;
                String targetSensor = sensor.sensorKey;

                // A null key returns without sending anything.
                if (targetSensor == null) {
                    viewModel.getClass();
                    break;
                }

                // The command starts only when the key is newly added to pendingAddresses, so
                // repeated taps while a command is pending do nothing.
                if (viewModel.pendingAddresses.add(targetSensor)) {
                    String value = MainViewModel.getStringRes(R.string.toast_sending_zero_cmd);
                    viewModel.disconnectEvents.setValue(value);

                    // SensorTask kind 0 is subscribed on Schedulers.mainScheduler and observed on
                    // SchedulerHolder's scheduler. SingleSubscriber attaches CleanupRunnable for
                    // the same key, and the two SensorLookupCallback kinds are combined into one
                    // ConsumerObserver.
                    SensorTask mainSensorTask = new SensorTask(viewModel, targetSensor, 0);
                    Single createTask = Single.fromCallable(mainSensorTask);

                    Scheduler cachedMainScheduler = Schedulers.mainScheduler;

                    Single singleTask = createTask.subscribeOn(cachedMainScheduler)
                            .observeOn(SchedulerHolder.getScheduler());

                    CleanupRunnable cleanupRun = new CleanupRunnable(viewModel, targetSensor, 0);
                    Single disposable = singleTask.doFinally(cleanupRun);

                    SensorLookupCallback sensorLookupCallback1 = new SensorLookupCallback(viewModel, targetSensor, 0);
                    SensorLookupCallback sensorLookupCallback2 = new SensorLookupCallback(viewModel, targetSensor, 1);
                    ConsumerSingleObserver observer = new ConsumerSingleObserver(sensorLookupCallback1, sensorLookupCallback2);

                    disposable.subscribe(observer);

                    // The observer is added to the view model's disposables, so it is held beyond
                    // this click handler.
                    viewModel.disposables.add(observer);
                }
            }
            break;
        default:
            RealtimeActions actionListener3 = adapter.actionListener;
            if (actionListener3 != null) {
                ConnectionState connectionState = sensor.connectionState;
                ConnectionState connected = ConnectionState.CONNECTED;
                String sensorAddress = sensor.sensorKey;

                // A CONNECTED sensor is disconnected, a CONNECTING one is ignored, and any other
                // state, such as DISCONNECTED or OCCUPIED, starts a connection.
                if (connectionState == connected) {
                    MainViewModel viewModel = actionListener3.fragment.viewModel;
                    viewModel.getClass();
                    // Reconnection is cancelled and the binder entry removed before disconnecting;
                    // then the state, connected count and blocking state are refreshed and a
                    // reconnect hint is posted.
                    if (sensorAddress != null && !sensorAddress.isEmpty()) {
                        viewModel.reconnectManager.cancel(sensorAddress);
                        viewModel.deviceBinder.remove(sensorAddress);
                        viewModel.multiDeviceManager.disconnect(sensorAddress);
                        ConnectionState disconnected = ConnectionState.DISCONNECTED;
                        viewModel.updateConnectionState(sensorAddress, disconnected);
                        viewModel.updateConnectedCount();
                        viewModel.updateBlockingState();
                        String value = MainViewModel.getStringRes(R.string.toast_disconnected_reconnect_hint);
                        viewModel.disconnectEvents.postValue(value);
                        break;
                    }
                } else {
                    ConnectionState connecting = ConnectionState.CONNECTING;
                    if (connectionState != connecting) {
                        MainViewModel mainViewModel = actionListener3.fragment.viewModel;
                        mainViewModel.getClass();
                        // A null or empty key does nothing. Each check below posts a message and
                        // stops: Bluetooth off, device already connected, the limit of 4
                        // connections reached, or no adapter available.
                        if (sensorAddress != null && !sensorAddress.isEmpty()) {
                            BleManager bleController = mainViewModel.bluetoothController;
                            boolean bluetoothEnabled = bleController.checkBluetoothState();
                            MutableLiveData disconnectEvents = mainViewModel.disconnectEvents;

                            if (!bluetoothEnabled) {
                                String value = MainViewModel.getStringRes(R.string.toast_enable_bluetooth_first);
                                disconnectEvents.postValue(value);
                                break;
                            }

                            MultiDeviceManager multiDeviceManager = mainViewModel.multiDeviceManager;
                            boolean alreadyConnected = multiDeviceManager.isConnected(sensorAddress);
                            if (alreadyConnected) {
                                String value = MainViewModel.getStringRes(R.string.toast_device_connected);
                                disconnectEvents.postValue(value);
                                break;
                            }
                            int maxConnections = multiDeviceManager.countConnected();

                            // With 4 devices connected, a fifth tap is refused and the message
                            // receives 4 as its argument; with 3 connected, one more connection is
                            // still allowed.
                            if (maxConnections >= 4) {
                                String value = MainViewModel.getStringRes(R.string.toast_max_connections_reached, 4);
                                disconnectEvents.postValue(value);
                                break;
                            }

                            BluetoothAdapter bluetoothManager = bleController.bluetoothAdapter;
                            if (bluetoothManager == null) {
                                String value = MainViewModel.getStringRes(R.string.toast_bluetooth_unavailable);
                                disconnectEvents.postValue(value);
                                break;
                            }


                            // Clearing the pending reconnect, the user-disconnected mark and the
                            // occupied mark for this address lets a user tap override that earlier
                            // state.
                            mainViewModel.reconnectManager.cancel(sensorAddress);
                            multiDeviceManager.userDisconnected.remove(sensorAddress);
                            mainViewModel.occupiedDevices.remove(sensorAddress);

                            MutableLiveData connectionStates = mainViewModel.connectionStates;
                            Map connectionStatesMap = (Map) connectionStates.getValue();

                            ConnectionState deviceState = connectionStatesMap != null ? (ConnectionState) connectionStatesMap.get(sensorAddress) : null;

                            // An OCCUPIED entry is set to DISCONNECTED in a copied map, which is
                            // then published, and the summary is rebuilt from that copy. The
                            // matching SensorInfo is reset and republished in a new map, so
                            // observers receive new map instances.
                            if (deviceState == ConnectionState.OCCUPIED) {
                                HashMap updatedStates = new HashMap(connectionStatesMap);

                                ConnectionState disconnected = ConnectionState.DISCONNECTED;

                                updatedStates.put(sensorAddress, disconnected);

                                connectionStates.setValue(updatedStates);

                                mainViewModel.updateConnectionSummary(updatedStates);

                                MutableLiveData deviceStates = mainViewModel.deviceStates;
                                Map deviceStatesMap = (Map) deviceStates.getValue();
                                if (deviceStatesMap != null && deviceStatesMap.get(sensorAddress) != null) {
                                    SensorInfo updateSensorInfo = (SensorInfo) deviceStatesMap.get(sensorAddress);
                                    updateSensorInfo.connectionState = disconnected;
                                    MainViewModel.resetDeviceState(updateSensorInfo);
                                    deviceStates.postValue(new HashMap(deviceStatesMap));
                                }
                            }

                            // The state is set to CONNECTING before the connect call, and any scan
                            // is stopped just before connecting.
                            mainViewModel.loadDeviceDetails(sensorAddress);
                            mainViewModel.updateConnectionState(sensorAddress, connecting);
                            mainViewModel.updateBlockingState();

                            BluetoothDevice bluetoothDevice = bluetoothManager.getRemoteDevice(sensorAddress);
                            bleController.stopScan();
                            multiDeviceManager.connect(bluetoothDevice);
                        }
                    }
                }
            }
            break;
        }
    }
}
