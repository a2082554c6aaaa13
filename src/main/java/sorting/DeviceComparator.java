/*
 * DeviceRssiComparator under the name the discovery phase sorts its connect candidates with.
 */
package sorting;

import app.compare.DeviceRssiComparator;

public final class DeviceComparator extends DeviceRssiComparator {
    public DeviceComparator(int kind, Object owner) {
        super(kind, owner);
    }
}
