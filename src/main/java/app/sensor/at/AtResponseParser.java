/*
 * The tolerance check under the name HistoryFragment calls it by; util.AtResponseParser holds it.
 */
package app.sensor.at;

import com.fennodex.sensordata.domain.model.ToleranceResult;

public final class AtResponseParser {
    private AtResponseParser() {
    }

    public static ToleranceResult computeTolerance(double value, Double standardSize, Double upperBound, Double lowerBound) {
        return util.AtResponseParser.evaluateTolerance(value, standardSize, upperBound, lowerBound);
    }
}
