/*
 * Delayed step whose action depends on kind. Kind 10 ends a timed BLE scan. Kind 12 is one turn
 * of the batch acquisition loop: it runs a batch, saves the storage buffer when the manual trigger
 * is off and the storage interval has passed since the last save, then queues the next turn
 * intervalMs later. Kind 14 fires when the record button is still held: it moves the button to
 * STOPPING and animates the outline from empty to full over the button's duration. Kind 13 ends
 * export-and-exit: it tells the export payload to exit.
 */
package app.backpress;

import android.animation.ValueAnimator;

import app.acquisition2.BatchAcquisition;
import app.sensor.callbacks.ExportPayload;
import ble.BleManager;
import button.ButtonState;
import com.fennodex.sensordata.ui.main.widget.ProgressButton;

public final class TimeoutTask implements Runnable {
    public final int kind;
    public final Object target;

    public TimeoutTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
                ((BleManager) target).stopScan();
                return;
            case 12: {
                BatchAcquisition acquisition = (BatchAcquisition) target;
                acquisition.runBatchAcquisition();
                long now = System.currentTimeMillis();
                if (!acquisition.manualTriggerEnabled && now - acquisition.lastSaveTime >= acquisition.storageIntervalMs) {
                    acquisition.lastSaveTime = now;
                    acquisition.flushStorageBuffer();
                }
                acquisition.scheduleNextBatch(acquisition.intervalMs);
                return;
            }
            case 13:
                ((ExportPayload) target).exit();
                return;
            default: {
                final ProgressButton button = (ProgressButton) target;
                // A release or cancel before the hold delay has already cleared pressPending.
                if (!button.pressPending || button.state != ButtonState.RECORDING) return;
                button.state = ButtonState.STOPPING;
                button.animator = ValueAnimator.ofFloat(0f, 1f).setDuration(button.duration);
                button.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        button.progress = (Float) animation.getAnimatedValue();
                        button.invalidate();
                    }
                });
                button.animator.start();
            }
        }
    }
}
