/*
 * Keeps a reference to the ApplicationComponent and declares GeneratedComponentHolder; it has no
 * methods of its own.
 */
package app.di;

import binder.GeneratedComponentHolder;

import dagger.hilt.internal.GeneratedComponent;

public final class ModuleHolder implements GeneratedComponentHolder, dagger.hilt.android.components.ServiceComponent, GeneratedComponent {
  public final ApplicationComponent applicationComponent;

  public ModuleHolder(ApplicationComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
  }
}
