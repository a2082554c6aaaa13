/*
 * Lists the two acquisition modes, each pairing a stored string key with a string resource for its
 * label. fromValue maps a stored key back to a constant. getDisplayName resolves the label through
 * a Context at call time, so it follows that Context's current resources.
 */
package com.fennodex.sensordata.domain.model;

import android.content.Context;

import com.fennodex.sensordata.R;

/**
 * Acquisition mode enum.
 *
 * Defines how sensor data is acquired from devices.
 */
public enum AcquisitionMode {
    SINGLE("single", R.string.mode_single),
    LINKED("linked", R.string.mode_linked);

    private final String value;
    private final int displayNameRes;

    AcquisitionMode(String value, int displayNameRes) {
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
     * Get technical mode value.
     *
     * @return Technical mode value
     */
    public int toTechnicalMode() {
        // The result does not depend on the constant: SINGLE and LINKED both return 3.
        return 3; // All high-level modes map to technical mode 3
    }

    /**
     * Parse from string value.
     *
     * @param value String value
     * @return AcquisitionMode or SINGLE if not found
     */
    public static AcquisitionMode fromValue(String value) {
        // Matching is exact and case-sensitive on the key. Null or unknown input, such as
        // "Linked", falls through to SINGLE rather than throwing.
        for (AcquisitionMode mode : values()) {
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
