/*
 * Supplies the application component to the Application's component manager, which calls get()
 * once. Kind 29, the only kind constructed, builds ApplicationComponent over the target's context.
 */
package app.dialog2;

import android.content.Context;

import app.di.ApplicationComponent;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

public final class IndexedCallback implements ComponentSupplier {
    public final int kind;

    public final Object target;

    public IndexedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        return new ApplicationComponent(new ApplicationContextModule((Context) target));
    }
}
