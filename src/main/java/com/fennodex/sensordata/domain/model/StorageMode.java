/*
 * Defines the manual and automatic storage modes, each pairing a stored key with a label resource.
 * fromValue reads a key back, and getDisplayName resolves the label through a Context.
 */
package com.fennodex.sensordata.domain.model;

import android.content.Context;

import com.fennodex.sensordata.R;

/**
 * Storage mode enum.
 */
public enum StorageMode {
    MANUAL("manual", R.string.storage_manual_name),
    AUTO("auto", R.string.storage_auto_name);

    private final String value;
    private final int displayNameRes;

    StorageMode(String value, int displayNameRes) {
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
     * @return StorageMode or MANUAL if not found
     */
    public static StorageMode fromValue(String value) {
        // Any key that is null or not exactly "manual" or "auto" yields MANUAL, so an unrecognised
        // saved value quietly becomes manual storage.
        for (StorageMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return MANUAL;
    }

    public String getValue() {
        return value;
    }
}
