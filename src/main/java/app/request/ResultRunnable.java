/*
 * Posted by ActionHelper.dispatchEvent when a request succeeds: hands the value to the waiting
 * callback. The app starts no such request.
 */
package app.request;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import app.sensor.ui.ActionHelper;

public final class ResultRunnable implements Runnable {
    public final ActionHelper owner;
    public final FontRequestCallback callback;
    public final Object value;
    public final int kind;

    public ResultRunnable(ActionHelper owner, FontRequestCallback callback, Object value, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onTypefaceRetrieved((Typeface) value);
    }
}
