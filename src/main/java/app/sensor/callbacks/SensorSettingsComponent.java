/*
 * Marks the activity component that injects SensorSettingsActivity (nothing is injected there).
 */
package app.sensor.callbacks;

public interface SensorSettingsComponent {
}
