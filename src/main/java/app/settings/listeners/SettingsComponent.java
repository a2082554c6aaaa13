/*
 * Marks the activity component that injects SettingsActivity (nothing is injected there).
 */
package app.settings.listeners;

public interface SettingsComponent {
}
