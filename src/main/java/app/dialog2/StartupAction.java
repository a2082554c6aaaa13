/*
 * Callback run once startup completes: kind 0 empties the host's connect phase and registers into
 * it the value consumed from the saved-state registry under "androidx:appcompat", while every
 * other kind calls inject, which needs the owner to be a GeneratedActivityBase.
 */
package app.dialog2;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.devices.GeneratedActivityBase;

public final class StartupAction implements OnContextAvailableListener {
    public final int kind;
    public final AppCompatActivity owner;

    public StartupAction(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (kind) {
            case 0: {
                AppCompatActivity host = owner;
                AppCompatDelegate connectPhase = host.getDelegate();
                connectPhase.installViewFactory();
                // clear comes first, so only the consumed value is registered afterwards.
                connectPhase.onCreate(host.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
                return;
            }
            case 1:
                ((GeneratedActivityBase) owner).inject();
                return;
            case 2:
                ((GeneratedActivityBase) owner).inject();
                return;
            case 3:
                ((GeneratedActivityBase) owner).inject();
                return;
            case 4:
                ((GeneratedActivityBase) owner).inject();
                return;
            default:
                ((GeneratedActivityBase) owner).inject();
                return;
        }
    }
}
