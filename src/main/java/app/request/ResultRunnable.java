/*
 * Posted by ActionHelper.dispatchEvent when a request succeeds: hands the value to the waiting
 * callback. The app starts no such request.
 */
package app.request;

import app.dialog2.o0_2;
import app.sensor.ui.ActionHelper;

public final class ResultRunnable implements Runnable {
    public final ActionHelper owner;
    public final o0_2 callback;
    public final Object value;
    public final int kind;

    public ResultRunnable(ActionHelper owner, o0_2 callback, Object value, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onRetrieved(value);
    }
}
