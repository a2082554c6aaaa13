/*
 * Marks the activity component that injects DeviceListActivity (nothing is injected there).
 */
package app.devices;

public interface DeviceListComponent {
}
