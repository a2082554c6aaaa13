/*
 * Maps ToleranceResult ordinals to the fixed case numbers 1 to 3 used by switch statements; slots
 * for any other constant stay 0. Each assignment catches NoSuchFieldError, so a missing constant
 * leaves its slot at 0 instead of stopping class initialisation.
 */
package app.acquisition2;

import com.fennodex.sensordata.domain.model.ToleranceResult;

/**
 * ToleranceResult 的 switch 映射表
 */
public abstract class ToleranceSwitchMap {
    public static final int[] $SwitchMap$com$fennodex$sensordata$domain$model$ToleranceResult = new int[ToleranceResult.values().length];

    static {
        try {
            $SwitchMap$com$fennodex$sensordata$domain$model$ToleranceResult[ToleranceResult.BELOW_LOWER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fennodex$sensordata$domain$model$ToleranceResult[ToleranceResult.ABOVE_UPPER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$fennodex$sensordata$domain$model$ToleranceResult[ToleranceResult.IN_RANGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
