/*
 * Helpers the main screen and the history records call through this class: the runtime
 * permission check (PermissionUtils) and the colour of a tolerance result (util.AtResponseParser).
 */
package app.util;

import android.content.Context;

import com.fennodex.sensordata.domain.model.ToleranceResult;

import permissions.PermissionUtils;

public final class AtResponseParser {
    private AtResponseParser() {
    }

    public static boolean hasPermissions(Context context) {
        return PermissionUtils.hasAllPermissions(context);
    }

    public static int colorFor(ToleranceResult result) {
        return util.AtResponseParser.toStatusColor(result);
    }

    /** The tolerance check and its colour under the names the history tab's tab adapter calls. */
    public static ToleranceResult classifyStatus(double value, Double standardSize, Double upperBound, Double lowerBound) {
        return util.AtResponseParser.evaluateTolerance(value, standardSize, upperBound, lowerBound);
    }

    public static int statusColor(ToleranceResult result) {
        return util.AtResponseParser.toStatusColor(result);
    }
}
