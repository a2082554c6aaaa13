/*
 * Holds the application component: the supplier builds it on the first getValue() call, through
 * Hilt's ApplicationComponentManager, and every later call returns that same instance.
 */
package managers;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public final class SingletonLazy {
    public final ApplicationComponentManager manager;

    public SingletonLazy(ComponentSupplier supplier) {
        this.manager = new ApplicationComponentManager(supplier);
    }

    public final Object getValue() {
        return manager.generatedComponent();
    }
}
