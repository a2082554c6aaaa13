/*
 * Text helper for the linked export sheet: the operator cell of one batch.
 */
package app.parsing;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import java.util.LinkedHashSet;
import java.util.List;

public final class AtResponseParser {
    private AtResponseParser() {
    }

    /** The distinct non-empty operators of the points, in order, joined by ", "; "" if none. */
    public static String joinOperators(List<DataPoint> points) {
        LinkedHashSet<String> operators = new LinkedHashSet<>();
        for (DataPoint point : points) {
            String operator = point.getOperator();
            if (operator != null && !operator.trim().isEmpty()) {
                operators.add(operator.trim());
            }
        }
        return String.join(", ", operators);
    }
}
