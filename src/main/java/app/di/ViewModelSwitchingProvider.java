/*
 * Builds the five screen view models from an id, pulling their dependencies from the provider
 * fields of ApplicationComponent. Each get() here runs a constructor, so every call yields a new
 * view model. The repositories, BLE managers and database passed into it come from the
 * application-wide bindings. The ids 0 to 4 are fixed by ViewModelProviders and follow the order
 * of the class names listed in ViewModelComponent.getHiltInternalFactoryFactory().
 */
package app.di;

import android.app.Application;

import app.acquisition.DaoHolder;
import app.acquisition.SensorRepository;
import app.acquisition.SequenceRepository;
import app.acquisition2.AcquisitionManager;
import app.acquisition2.DataAcquisitionFactory;
import app.acquisition2.DataCollectionService;
import app.acquisition2.ServiceBundle;
import app.acquisition2.StorageManager;
import app.export.SheetExporter;
import app.sensor.ui.SensorPrefs;

import ble.BleManager;
import ble.MultiDeviceManager;
import ble.ReconnectManager;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;
import com.fennodex.sensordata.ui.history.HistoryViewModel;
import com.fennodex.sensordata.ui.main.MainViewModel;
import com.fennodex.sensordata.ui.main.SensorSettingsViewModel;
import com.fennodex.sensordata.ui.settings.SettingsViewModel;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewModelSwitchingProvider implements Provider {
  public final ApplicationComponent applicationComponent;

  /**
   * Selects the case in get(); ViewModelProviders passes only 0 to 4.
   */
  public final int viewModelId;

  public ViewModelSwitchingProvider(ApplicationComponent applicationComponent,
      int viewModelId) {
    this.applicationComponent = applicationComponent;
    this.viewModelId = viewModelId;
  }

  // Builds the view model selected by viewModelId.
  @Override
  public final Object get() {
    switch (viewModelId) {
      case 0: {
        // The Application handed to view models is derived from the application context module
        // rather than read from a field.
        Application application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(application);
        BleManager bleManager = (BleManager) applicationComponent.bleScanner.get();
        MultiDeviceManager multiDeviceManager = (MultiDeviceManager) applicationComponent.bleManager.get();
        // The device list needs only the BleManager held in bleScanner and the MultiDeviceManager
        // held in bleManager.
        return new DeviceListViewModel(application, bleManager, multiDeviceManager);
      }

      case 1: {
        Application application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(application);
        DaoHolder daoHolder = (DaoHolder) applicationComponent.dataRepository.get();
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        ServiceBundle serviceBundle = (ServiceBundle) applicationComponent.historyUseCase.get();
        // The history view model gets the ServiceBundle, which the historyUseCase field yields.
        return new HistoryViewModel(application, daoHolder, sensorRepository, serviceBundle);
      }

      case 2: {
        Application application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(application);
        BleManager bleManager = (BleManager) applicationComponent.bleScanner.get();
        MultiDeviceManager multiDeviceManager = (MultiDeviceManager) applicationComponent.bleManager.get();
        ReconnectManager reconnectManager = (ReconnectManager) applicationComponent.deviceUseCase.get();
        DaoHolder daoHolder = (DaoHolder) applicationComponent.dataRepository.get();
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        // MainViewModel takes the widest set of bindings. Reading deviceConnectUseCase and
        // sensorUseCase also runs through SwitchingProvider cases 11 to 14.
        AcquisitionManager acquisitionManager = (AcquisitionManager) applicationComponent.deviceConnectUseCase.get();
        DataAcquisitionFactory acquisitionFactory = (DataAcquisitionFactory) applicationComponent.sensorUseCase.get();
        DataCollectionService collectionService = (DataCollectionService) applicationComponent.settingsUseCase.get();
        StorageManager storageManager = (StorageManager) applicationComponent.notificationHelper.get();
        SheetExporter sheetExporter = (SheetExporter) applicationComponent.exportManager.get();
        SensorPrefs sensorPrefs = (SensorPrefs) applicationComponent.preferenceManager.get();
        SequenceRepository sequenceRepository = (SequenceRepository) applicationComponent.recordRepository.get();
        AppDatabase database = (AppDatabase) applicationComponent.appDatabase.get();
        // The fourteen arguments follow the constructor's order, so changing the constructor means
        // updating this list in the same order.
        return new MainViewModel(application, bleManager, multiDeviceManager, reconnectManager, daoHolder, sensorRepository, acquisitionManager, acquisitionFactory, collectionService, storageManager, sheetExporter, sensorPrefs, sequenceRepository, database);
      }

      case 3: {
        // This is the only view model built without the Application; it needs just the
        // SensorRepository.
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        return new SensorSettingsViewModel(sensorRepository);
      }

      case 4: {
        Application application = ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(application);
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        AcquisitionManager acquisitionManager = (AcquisitionManager) applicationComponent.deviceConnectUseCase.get();
        SensorPrefs sensorPrefs = (SensorPrefs) applicationComponent.preferenceManager.get();
        // Settings reads AcquisitionManager and SensorPrefs from the same provider fields that
        // MainViewModel uses.
        return new SettingsViewModel(application, sensorRepository, acquisitionManager, sensorPrefs);
      }

      default: {
        // Reached only for an id other than 0 to 4.
        throw new AssertionError(viewModelId);
      }
    }
  }
}
