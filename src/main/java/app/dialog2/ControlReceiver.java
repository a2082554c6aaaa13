/*
 * Receiver of the foreground service's notification buttons (kind 1): a pause, resume or stop
 * broadcast is handed to the service's onStartCommand, which dispatches the three actions.
 */
package app.dialog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennodex.sensordata.service.DataAcquisitionForegroundService;

public final class ControlReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ControlReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ((DataAcquisitionForegroundService) target).onStartCommand(intent, 0, 0);
    }
}
