/*
 * The activity component's name for DeviceListComponent.
 */
package app.devices;

public interface DeviceCallbacks extends DeviceListComponent {
}
