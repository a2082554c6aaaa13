/*
 * Keeps a reference to the ApplicationComponent and declares BindingSource; it has no methods of
 * its own.
 */
package app.di;

import app.service.BindingSource;

public final class ModuleHolder implements BindingSource, a4.a_2 {
  public final ApplicationComponent applicationComponent;

  public ModuleHolder(ApplicationComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
  }
}
