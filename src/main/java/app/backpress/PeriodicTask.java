/*
 * Keep-alive tick of the foreground service (kind 11): renews the service's wake lock before its
 * ten-minute timeout, refreshes the notification so its connected-device count stays current, and
 * posts itself again on the service's keep-alive handler a minute later.
 */
package app.backpress;

import com.fennodex.sensordata.service.DataAcquisitionForegroundService;

public final class PeriodicTask implements Runnable {
    public final int kind;
    public final Object target;

    public PeriodicTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        DataAcquisitionForegroundService service = (DataAcquisitionForegroundService) target;
        service.acquireWakeLock();
        service.updateNotification(service.isPaused);
        service.keepAliveHandler.postDelayed(this, 60_000L);
    }
}
