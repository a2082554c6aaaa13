/*
 * Marks the application component as the one that injects SensorDataApplication.
 */
package app.di;

public interface ComponentProvider {
}
