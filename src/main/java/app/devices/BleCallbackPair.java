/*
 * Hands every BLE event to two listeners, so the device list can follow connection changes while
 * the listener already registered on the shared MultiDeviceManager (the main screen's) keeps
 * receiving them. Either may be null.
 */
package app.devices;

import ble.BleCallback;

public final class BleCallbackPair implements BleCallback {
    public final BleCallback first;
    public final BleCallback second;

    public BleCallbackPair(BleCallback first, BleCallback second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onConnected(String macAddress) {
        if (first != null) first.onConnected(macAddress);
        if (second != null) second.onConnected(macAddress);
    }

    @Override
    public void onConnecting(String macAddress) {
        if (first != null) first.onConnecting(macAddress);
        if (second != null) second.onConnecting(macAddress);
    }

    @Override
    public void onConnectionStateChanged(String macAddress, int newState) {
        if (first != null) first.onConnectionStateChanged(macAddress, newState);
        if (second != null) second.onConnectionStateChanged(macAddress, newState);
    }

    @Override
    public void onDisconnected(String macAddress) {
        if (first != null) first.onDisconnected(macAddress);
        if (second != null) second.onDisconnected(macAddress);
    }

    @Override
    public void onDataReceived(String macAddress, byte[] data) {
        if (first != null) first.onDataReceived(macAddress, data);
        if (second != null) second.onDataReceived(macAddress, data);
    }

    @Override
    public void onMessage(String macAddress, String response) {
        if (first != null) first.onMessage(macAddress, response);
        if (second != null) second.onMessage(macAddress, response);
    }
}
