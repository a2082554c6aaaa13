/*
 * Counts how many entries in a map of connection states are CONNECTED and how many are OCCUPIED,
 * and returns the two counts in an immutable object. The keys are ignored; only the values are
 * read.
 */
package com.fennodex.sensordata.domain.model;

import java.util.Map;

/**
 * Connection state statistics summary.
 *
 * Provides aggregated statistics about connection states
 * in a collection of devices.
 */
public final class ConnectionStateSummary {

    private final int connectedCount;
    private final int occupiedCount;

    private ConnectionStateSummary(int connectedCount, int occupiedCount) {
        this.connectedCount = connectedCount;
        this.occupiedCount = occupiedCount;
    }

    /**
     * Calculate statistics from connection state map.
     *
     * @param connectionStates Map of device keys to ConnectionState
     * @return ConnectionStateSummary with calculated statistics
     */
    public static ConnectionStateSummary fromStates(java.util.Map<String, ConnectionState> connectionStates) {
        // A null or empty map gives zero for both counts instead of throwing.
        if (connectionStates == null || connectionStates.isEmpty()) {
            return new ConnectionStateSummary(0, 0);
        }

        int connected = 0;
        int occupied = 0;

        // Every other state, and any null value, adds to neither count. For {a: CONNECTED, b:
        // OCCUPIED, c: FAILED, d: CONNECTED} the result is 2 connected and 1 occupied.
        for (ConnectionState state : connectionStates.values()) {
            if (state == ConnectionState.CONNECTED) {
                connected++;
            } else if (state == ConnectionState.OCCUPIED) {
                occupied++;
            }
        }

        return new ConnectionStateSummary(connected, occupied);
    }

    public int getConnectedCount() {
        return connectedCount;
    }

    public int getOccupiedCount() {
        return occupiedCount;
    }
}
