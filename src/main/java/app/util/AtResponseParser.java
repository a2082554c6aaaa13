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
}
