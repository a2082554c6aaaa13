/*
 * Predicate that is true exactly when the manager's shouldSkipDevice returns true for the device's
 * address; inputs must be BluetoothDevice instances, or the cast fails.
 */
package app.acquisition2;

import android.bluetooth.BluetoothDevice;

import java.util.function.Predicate;

public final class DeviceAddressFilter implements Predicate {

    public final DiscoveryPhaseManager manager;

    public DeviceAddressFilter(DiscoveryPhaseManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean test(Object device) {
        return this.manager.shouldSkipDevice(((BluetoothDevice) device).getAddress());
    }
}
