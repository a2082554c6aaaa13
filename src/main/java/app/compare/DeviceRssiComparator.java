/*
 * Orders devices by signal strength, strongest first. Kind 1 compares BluetoothDevices by the RSSI
 * that the discovery scan stored in the manager's retryCounts, putting devices with no RSSI last;
 * kind 2 compares stored Sensors by their saved rssi.
 */
package app.compare;

import android.bluetooth.BluetoothDevice;

import app.acquisition2.DiscoveryPhaseManager;
import com.fennodex.sensordata.data.database.entity.Sensor;

import java.util.Comparator;
import java.util.Map;

public class DeviceRssiComparator implements Comparator {
    public final int kind;
    public final Object owner;

    public DeviceRssiComparator(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 1: {
                Map<String, Integer> rssi = ((DiscoveryPhaseManager) owner).retryCounts;
                Integer ra = rssi.get(((BluetoothDevice) a).getAddress());
                Integer rb = rssi.get(((BluetoothDevice) b).getAddress());
                return Integer.compare(rb != null ? rb : Integer.MIN_VALUE, ra != null ? ra : Integer.MIN_VALUE);
            }
            default:
                return Integer.compare(((Sensor) b).getRssi(), ((Sensor) a).getRssi());
        }
    }
}
