/*
 * Tolerance helpers for readings. The bounds of a sensor are offsets from its standard size: a
 * reading above standard + upper is ABOVE_UPPER, below standard + lower is BELOW_LOWER, else
 * IN_RANGE. A missing standard size counts as 0 and a missing bound puts no limit on its side.
 */
package util;

import com.fennodex.sensordata.domain.model.ToleranceResult;

public final class AtResponseParser {
    private AtResponseParser() {
    }

    public static ToleranceResult evaluateTolerance(double value, Double standardSize, Double upperBound, Double lowerBound) {
        double standard = standardSize != null ? standardSize : 0.0;
        if (upperBound != null && value > standard + upperBound) {
            return ToleranceResult.ABOVE_UPPER;
        }
        if (lowerBound != null && value < standard + lowerBound) {
            return ToleranceResult.BELOW_LOWER;
        }
        return ToleranceResult.IN_RANGE;
    }

    /** True when evaluateTolerance gives IN_RANGE: the flag stored with each data point. */
    public static boolean isWithinBounds(double value, Double standardSize, Double upperBound, Double lowerBound) {
        return evaluateTolerance(value, standardSize, upperBound, lowerBound) == ToleranceResult.IN_RANGE;
    }

    /** The raw bytes of a reading as stored with its data point: two uppercase hex digits a byte. */
    public static String encodeBytes(byte[] bytes) {
        return app.acquisition2.DataCollectionService.toHex(bytes);
    }

    /** The card colour of a result; null counts as in range. */
    public static int toStatusColor(ToleranceResult result) {
        return (result != null ? result : ToleranceResult.IN_RANGE).getColor();
    }

    /** The operators of a batch's points, joined (app.parsing.AtResponseParser.joinOperators). */
    public static String joinNames(java.util.List<com.fennodex.sensordata.data.database.entity.DataPoint> points) {
        return app.parsing.AtResponseParser.joinOperators(points);
    }
}
