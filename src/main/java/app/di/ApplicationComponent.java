/*
 * Owns every application-wide binding. Each of the eighteen provider fields wraps a
 * SwitchingProvider through DoubleCheck.provider, and the id given decides which object that field
 * yields. The component passes itself to every provider, so cases can read the Context from its
 * application module and read sibling fields.
 */
package app.di;

import android.app.Service;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

public final class ApplicationComponent implements ComponentProvider, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, GeneratedComponent {
  public final ApplicationComponent self = this;

  public final ApplicationContextModule application;

  public final Provider appDatabase;

  public final Provider dataRepository;

  public final Provider fileStore;

  public final Provider preferenceManager;

  public final Provider bleScanner;

  public final Provider sensorDataRepository;

  public final Provider bleUtil;

  /**
   * Yields the MultiDeviceManager from case 5; the BleManager sits in bleScanner.
   */
  public final Provider bleManager;

  public final Provider recordRepository;

  public final Provider historyUseCase;

  public final Provider deviceUseCase;

  public final Provider sensorReader;

  public final Provider sensorSyncService;

  public final Provider sensorUseCase;

  public final Provider deviceConnectUseCase;

  public final Provider settingsUseCase;

  public final Provider notificationHelper;

  public final Provider exportManager;

  public ApplicationComponent(ApplicationContextModule applicationModule) {
    this.application = applicationModule;

    // The id passed to each SwitchingProvider selects the binding it builds
    this.appDatabase = DoubleCheck.provider(new SwitchingProvider(this, 2));
    // Assignments run in dependency order: every field a case reads is assigned before the field
    // that case feeds. For example, appDatabase (2) precedes dataRepository (1), and
    // sensorSyncService (14) precedes sensorUseCase (12), which precedes deviceConnectUseCase
    // (11).
    this.dataRepository = DoubleCheck.provider(new SwitchingProvider(this, 1));
    this.fileStore = DoubleCheck.provider(new SwitchingProvider(this, 0));
    this.preferenceManager = DoubleCheck.provider(new SwitchingProvider(this, 3));
    this.bleScanner = DoubleCheck.provider(new SwitchingProvider(this, 4));
    this.sensorDataRepository = DoubleCheck.provider(new SwitchingProvider(this, 6));
    this.bleUtil = DoubleCheck.provider(new SwitchingProvider(this, 7));
    this.bleManager = DoubleCheck.provider(new SwitchingProvider(this, 5));
    this.recordRepository = DoubleCheck.provider(new SwitchingProvider(this, 9));
    this.historyUseCase = DoubleCheck.provider(new SwitchingProvider(this, 8));
    this.deviceUseCase = DoubleCheck.provider(new SwitchingProvider(this, 10));
    this.sensorReader = DoubleCheck.provider(new SwitchingProvider(this, 13));
    this.sensorSyncService = DoubleCheck.provider(new SwitchingProvider(this, 14));
    this.sensorUseCase = DoubleCheck.provider(new SwitchingProvider(this, 12));
    this.deviceConnectUseCase = DoubleCheck.provider(new SwitchingProvider(this, 11));
    this.settingsUseCase = DoubleCheck.provider(new SwitchingProvider(this, 15));
    this.notificationHelper = DoubleCheck.provider(new SwitchingProvider(this, 16));
    this.exportManager = DoubleCheck.provider(new SwitchingProvider(this, 17));
  }

  // No Fragment.getContext() flag is bound, so Hilt's default applies.
  @Override
  public final Set<Boolean> getDisableFragmentGetContextFix() {
    return Collections.emptySet();
  }

  // Builder of the activity-retained component; the saved-state holder is not used by any binding.
  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder() {
      @Override
      public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        return this;
      }

      @Override
      public ActivityRetainedComponent build() {
        return new ServiceComponent(self);
      }
    };
  }

  // Builder of the foreground service's component.
  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceComponentBuilder() {
      @Override
      public ServiceComponentBuilder service(Service service) {
        return this;
      }

      @Override
      public dagger.hilt.android.components.ServiceComponent build() {
        return new ModuleHolder(self);
      }
    };
  }
}
