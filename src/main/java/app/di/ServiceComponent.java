/*
 * Holds the ApplicationComponent it is created from and one provider, built in the constructor by
 * passing a ServiceProviderFactory to b4.a_2.a.
 */
package app.di;

public final class ServiceComponent implements t3.a_2, y3.a_2, y3.e_2, a4.a_2 {
  public final ApplicationComponent applicationComponent;

  public final ServiceComponent self = this;

  public final x4.a_2 serviceProvider;

  public ServiceComponent(ApplicationComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
    this.serviceProvider = b4.a_2.a(new ServiceProviderFactory());
  }
}
