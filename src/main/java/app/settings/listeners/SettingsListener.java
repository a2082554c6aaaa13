/*
 * The activity component's name for SettingsComponent.
 */
package app.settings.listeners;

public interface SettingsListener extends SettingsComponent {
}
