/*
 * Marks the service component that injects DataAcquisitionForegroundService.
 */
package binder;

public interface GeneratedComponentHolder {
}
