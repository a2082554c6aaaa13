/*
 * Names the two ways of scanning for devices, each with a string key used for storage and a string
 * resource for its label. The key is read back with fromValue, and the label is shown with
 * getDisplayName.
 */
package com.fennodex.sensordata.domain.model;

import android.content.Context;

import com.fennodex.sensordata.R;

/**
 * Discovery mode enum.
 *
 * Defines how devices are scanned and discovered.
 */
public enum DiscoveryMode {
    SINGLE("single", R.string.discovery_single_name),
    LINKED("linked", R.string.discovery_linked_name);

    private final String value;
    private final int displayNameRes;

    DiscoveryMode(String value, int displayNameRes) {
        this.value = value;
        this.displayNameRes = displayNameRes;
    }

    /**
     * Get display name.
     *
     * @param context Android context for string resource
     * @return Display name string
     */
    public String getDisplayName(Context context) {
        return context.getString(displayNameRes);
    }

    /**
     * Parse from string value.
     *
     * @param value String value
     * @return DiscoveryMode or SINGLE if not found
     */
    public static DiscoveryMode fromValue(String value) {
        // An exact key match returns that constant; null or any unmatched text returns SINGLE.
        for (DiscoveryMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return SINGLE;
    }

    public String getValue() {
        return value;
    }
}
