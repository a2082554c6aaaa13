/*
 * The activity component's name for MainComponent.
 */
package app.sensor.callbacks;

public interface SensorCallbacks extends MainComponent {
}
