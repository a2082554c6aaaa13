/*
 * Posted by ActionHelper.dispatchEvent (its font-request callback role) when a request ends with
 * a non-zero status: reports that status to the waiting callback. The app starts no such request.
 */
package app.backpress;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import app.sensor.ui.ActionHelper;

public final class StatusRunnable implements Runnable {
    public final int status;
    public final int kind;
    public final ActionHelper owner;
    public final FontRequestCallback callback;

    public StatusRunnable(int status, int kind, ActionHelper owner, FontRequestCallback callback) {
        this.status = status;
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(status);
    }
}
