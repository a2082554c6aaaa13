/*
 * Builder of the view model component: ViewModelComponent fills in both components, and
 * HiltViewModelFactory calls build() once per view model it creates. No binding reads the
 * SavedStateHandle or the view model lifecycle, so both are accepted and dropped.
 */
package builder;

import androidx.lifecycle.SavedStateHandle;

import app.di.ApplicationComponent;
import app.di.ServiceComponent;
import app.di.ViewModelProviders;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

public final class ViewModelFactoryArgs implements ViewModelComponentBuilder {
    public ApplicationComponent applicationComponent;

    public ServiceComponent serviceComponent;

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        return this;
    }

    @Override
    public ViewModelComponent build() {
        return new ViewModelProviders(applicationComponent, serviceComponent);
    }
}
