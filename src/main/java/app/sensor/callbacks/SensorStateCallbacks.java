/*
 * The activity component's name for SensorSettingsComponent.
 */
package app.sensor.callbacks;

public interface SensorStateCallbacks extends SensorSettingsComponent {
}
