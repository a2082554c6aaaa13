/*
 * Wraps receiver registration and foreground-service start so callers can pass one set of flags. A
 * not-exported receiver with no permission is turned into a registration guarded by an
 * app-specific permission; every other case goes straight to the Context.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.PermissionChecker;

/** 广播与服务的兼容处理 */
public abstract class ReceiverCompat {

    public static Intent registerReceiver(
            Context context,
            BroadcastReceiver receiver,
            IntentFilter filter,
            String broadcastPermission,
            Handler scheduler,
            int flags) {
        // 未导出且未指定权限时，改用应用私有的动态接收器权限注册
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0 && broadcastPermission == null) {
            String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            // Any non-zero result from checkPermission counts as missing, so registration fails at
            // once instead of going ahead.
            if (PermissionChecker.checkSelfPermission(context, permission) != 0) {
                throw new RuntimeException(
                        "Permission " + permission + " is required by your application to receive broadcasts, please add it to your manifest");
            }
            return context.registerReceiver(receiver, filter, permission, scheduler);
        }
        // The mask keeps only the instant-apps bit. For example, RECEIVER_EXPORTED |
        // RECEIVER_VISIBLE_TO_INSTANT_APPS reaches the Context as just the latter.
        return context.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
    }

    public static ComponentName startForegroundService(Context context, Intent service) {
        return context.startForegroundService(service);
    }
}
