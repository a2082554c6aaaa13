/*
 * Wraps the app's default SharedPreferences to write two boolean flags; each write uses apply, so
 * it is queued and returns at once.
 */
package app.sensor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 薄 SharedPreferences 包装器
 */
public final class SensorPrefs {

    public final SharedPreferences prefs;
    /** The same preferences under the name the permission and Bluetooth results write through. */
    public final SharedPreferences sharedPreferences;

    public SensorPrefs(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.sharedPreferences = this.prefs;
    }

    /**
     * Resets the discovery flag to false.
     */
    public void clearDiscoveryFlag() {
        prefs.edit().putBoolean("has_started_discovery", false).apply();
    }

    public void setCheckingRequirements(boolean isChecking) {
        prefs.edit().putBoolean("is_checking_requirements", isChecking).apply();
    }

    /**
     * The names the permission and Bluetooth results use: a request that ends ends the check in
     * progress, and resetting has-started-discovery is clearDiscoveryFlag.
     */
    public void setRequestInProgress(boolean inProgress) {
        setCheckingRequirements(inProgress);
    }

    public void resetHasStartedDiscovery() {
        clearDiscoveryFlag();
    }
}
