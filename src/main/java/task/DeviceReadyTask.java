/*
 * The device-ready step, run 2 s after a link passed the occupancy and serial-number check: if the
 * link is still the owner's entry for the address and still ready, it publishes the ready record
 * (code 2) and tells the listener onConnected. Kind 4 is the only kind the BLE code posts.
 */
package task;

import app.dialog2.DeviceCallback;

import ble.BleCallback;
import ble.GattConnectionManager;
import ble.MultiDeviceManager;
import ble.TimestampedRecord;

public final class DeviceReadyTask implements Runnable {
    public final DeviceCallback callback;
    public final String address;
    public final GattConnectionManager manager;
    public final int kind;

    public DeviceReadyTask(DeviceCallback callback, String address, GattConnectionManager manager, int kind) {
        this.callback = callback;
        this.address = address;
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        MultiDeviceManager owner = callback.owner;
        owner.pendingTimeouts.remove(address, this);
        if (owner.connections.get(address) != manager || !manager.isReady()) return;
        owner.eventBus.onNext(new TimestampedRecord(address, 2));
        BleCallback listener = owner.listener;
        if (listener != null) listener.onConnected(address);
    }
}
