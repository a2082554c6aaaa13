/*
 * What the Application offers Hilt's activity, fragment and service component managers: the
 * component it builds, which they read under Hilt's generatedComponent() name.
 */
package inject;

import dagger.hilt.internal.GeneratedComponentManager;

public interface Injectable extends GeneratedComponentManager<Object> {
    Object getComponent();

    @Override
    default Object generatedComponent() {
        return getComponent();
    }
}
