/*
 * Receives the control actions of the foreground acquisition service, which registers it not
 * exported for the same three actions as its notification buttons. Kind 1 is that service: pause
 * and resume go to its pauseAcquisition and resumeAcquisition, stop ends it.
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
        DataAcquisitionForegroundService service = (DataAcquisitionForegroundService) owner;
        String action = intent.getAction();
        if (DataAcquisitionForegroundService.ACTION_PAUSE.equals(action)) {
            service.pauseAcquisition();
        } else if (DataAcquisitionForegroundService.ACTION_RESUME.equals(action)) {
            service.resumeAcquisition();
        } else if (DataAcquisitionForegroundService.ACTION_STOP.equals(action)) {
            service.stopSelf();
        }
    }
}
