/*
 * Ties one GattConnectionManager to the MultiDeviceManager that owns it and to its address. Every
 * failure the link reports, whatever the step, ends in the owner's releaseFailedConnection with the
 * failure code (1002 permission, 1004 connect, 1005 discovery, 1006 characteristics, 1011
 * discovery timeout).
 */
package app.dialog2;

import ble.GattConnectionManager;
import ble.MultiDeviceManager;

public final class DeviceCallback {
    public final MultiDeviceManager owner;
    public final MultiDeviceManager deviceManager;
    public final String address;
    public final GattConnectionManager manager;

    public DeviceCallback(MultiDeviceManager owner, String address, GattConnectionManager manager) {
        this.owner = owner;
        this.deviceManager = owner;
        this.address = address;
        this.manager = manager;
    }

    public void onError(int code) {
        owner.releaseFailedConnection(address, code);
    }

    public void onConnectionError(int code) {
        onError(code);
    }

    public void fail(int code) {
        onError(code);
    }
}
