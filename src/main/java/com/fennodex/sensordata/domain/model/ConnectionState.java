/*
 * Enumerates the five states a BLE sensor connection can be in, each with a stored string key and
 * a string resource for its label. fromValue restores a constant from its key, and getDisplayName
 * loads the label through the given Context.
 */
package com.fennodex.sensordata.domain.model;

import android.content.Context;

import com.fennodex.sensordata.R;

/**
 * BLE connection state enum.
 *
 * Defines the possible states of a BLE sensor connection.
 */
public enum ConnectionState {
    CONNECTING("connecting", R.string.state_connecting),
    CONNECTED("connected", R.string.state_connected),
    DISCONNECTED("disconnected", R.string.state_disconnected),
    FAILED("failed", R.string.state_failed),
    OCCUPIED("occupied", R.string.state_occupied);

    private final String value;
    private final int displayNameRes;

    ConnectionState(String value, int displayNameRes) {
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
     * @return ConnectionState or DISCONNECTED if not found
     */
    public static ConnectionState fromValue(String value) {
        // Keys are compared with equals on the constant's own key, so null never matches. An
        // unknown or differently cased key such as "Connected" yields DISCONNECTED, which callers
        // cannot tell apart from a stored "disconnected".
        for (ConnectionState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return DISCONNECTED;
    }

    public String getValue() {
        return value;
    }
}
