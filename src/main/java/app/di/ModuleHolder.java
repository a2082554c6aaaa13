/*
 * Keeps a reference to the ApplicationComponent and declares BindingSource; it has no methods of
 * its own.
 */
package app.di;

import app.service.BindingSource;

import dagger.hilt.internal.GeneratedComponent;

public final class ModuleHolder implements BindingSource, dagger.hilt.android.components.ServiceComponent, GeneratedComponent {
  public final ApplicationComponent applicationComponent;

  public ModuleHolder(ApplicationComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
  }
}
