/*
 * Classifies a reading as within, below or above its tolerance and carries what the UI needs for
 * each case: a string key, a fixed color and a label resource. isInTolerance is true only for
 * IN_RANGE, and fromValue maps a stored key back to a constant.
 */
package com.fennodex.sensordata.domain.model;

import android.content.Context;

import com.fennodex.sensordata.R;

/**
 * Tolerance result enum.
 *
 * Defines whether a sensor value is within, below, or above tolerance.
 */
public enum ToleranceResult {
    IN_RANGE("in_range", 0xFF4CAF50, R.string.tolerance_in_range),
    BELOW_LOWER("below_lower", 0xFF2196F3, R.string.tolerance_below_lower),
    ABOVE_UPPER("above_upper", 0xFFF44336, R.string.tolerance_above_upper);

    private final String value;
    private final int displayNameRes;
    private final int color;

    /**
     * The color argument comes second, before the label resource, matching the order used by the
     * three constants above. Swapping them would silently mix up two ints of the same type.
     */
    ToleranceResult(String value, int color, int displayNameRes) {
        this.value = value;
        this.displayNameRes = displayNameRes;
        this.color = color;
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
     * Get color for UI display.
     *
     * @return Color int in ARGB format
     */
    public int getColor() {
        return color;
    }

    /**
     * Check if value is within tolerance (green state).
     *
     * @return true if value is within tolerance
     */
    public boolean isInTolerance() {
        return this == IN_RANGE;
    }

    /**
     * Parse from string value.
     *
     * @param value String value
     * @return ToleranceResult or IN_RANGE if not found
     */
    public static ToleranceResult fromValue(String value) {
        // Null or unknown keys give IN_RANGE, so a bad stored value reads as within tolerance.
        for (ToleranceResult result : values()) {
            if (result.value.equals(value)) {
                return result;
            }
        }
        return IN_RANGE;
    }

    public String getValue() {
        return value;
    }
}
