/*
 * Tick of StorageManager's auto mode (kind 11): each run saves the latest reading of every device
 * through saveAll.
 */
package app.tasks;

import app.acquisition2.StorageManager;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((StorageManager) target).saveAll();
    }
}
