/*
 * Marks the activity component that injects MainActivity's SensorPrefs.
 */
package app.sensor.callbacks;

public interface MainComponent {
}
