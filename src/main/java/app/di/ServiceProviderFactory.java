/*
 * Each get() call returns a newly constructed x3.g_2 and keeps no state.
 */
package app.di;

public final class ServiceProviderFactory implements x4.a_2 {
  @Override
  public final Object get() {
    return new x3.g_2();
  }
}
