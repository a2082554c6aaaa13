/*
 * Receives the control actions of the foreground acquisition service, which registers it not
 * exported for the same three actions as its notification buttons. Kind 1 is that service: each
 * action goes through the service's own dispatch in onStartCommand (pause, resume, stop).
 */
package app.dialog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennodex.sensordata.service.DataAcquisitionForegroundService;

public final class ControlReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public ControlReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ((DataAcquisitionForegroundService) owner).onStartCommand(intent, 0, 0);
    }
}
