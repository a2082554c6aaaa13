/*
 * Callback run once startup completes: kind 0 empties the host's connect phase and registers into
 * it the value consumed from the saved-state registry under "androidx:appcompat", while every
 * other kind calls inject, which needs the owner to be a GeneratedActivityBase.
 */
package app.dialog2;

import app.devices.GeneratedActivityBase;
import startup.OnAppStartupComplete;

public final class StartupAction implements OnAppStartupComplete {
    public final int kind;
    public final ActivityHost owner;

    public StartupAction(ActivityHost owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void invoke() {
        switch (kind) {
            case 0: {
                ActivityHost host = owner;
                ConnectPhase connectPhase = host.getConnectPhase();
                connectPhase.clear();
                // clear comes first, so only the consumed value is registered afterwards.
                connectPhase.register(host.savedState.registry.consume("androidx:appcompat"));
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
