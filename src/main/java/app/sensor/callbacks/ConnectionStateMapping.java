/*
 * Lookup table from a ConnectionState ordinal to a small case number: CONNECTED is 1, CONNECTING
 * is 2, OCCUPIED is 3, and every other constant is 0.
 */
package app.sensor.callbacks;

import com.fennodex.sensordata.domain.model.ConnectionState;

/**
 * ConnectionState 枚举到 switch 分支序号的映射表。
 */
public abstract class ConnectionStateMapping {
    /**
     * The array is sized by values().length, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$fennodex$sensordata$domain$model$ConnectionState = new int[ConnectionState.values().length];

    static {
        // Each assignment catches NoSuchFieldError on its own, so a constant that is missing at
        // run time leaves its slot at 0 without stopping class initialization.
        try {
            $SwitchMap$com$fennodex$sensordata$domain$model$ConnectionState[ConnectionState.CONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$fennodex$sensordata$domain$model$ConnectionState[ConnectionState.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$fennodex$sensordata$domain$model$ConnectionState[ConnectionState.OCCUPIED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
