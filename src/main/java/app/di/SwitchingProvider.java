/*
 * Builds every application-wide object from one integer id, so a single class backs all eighteen
 * provider fields of ApplicationComponent. Each case reads its dependencies back through those
 * provider fields at the moment get() runs, so every field a case reads must already be assigned
 * by then. The id-to-object mapping is fixed by ApplicationComponent's constructor. The field
 * names there do not always match the class built, so the comments below say which field each case
 * feeds.
 */
package app.di;

import android.content.Context;

import app.acquisition.DaoHolder;
import app.acquisition.SensorRepository;
import app.acquisition.SequenceRepository;
import app.acquisition2.AcquisitionManager;
import app.acquisition2.BatchAcquisition;
import app.acquisition2.DataAcquisitionFactory;
import app.acquisition2.DataCollectionService;
import app.acquisition2.ServiceBundle;
import app.acquisition2.StorageHolder;
import app.acquisition2.StorageManager;
import app.data.dao.DataPointDao;
import app.data.dao.SensorDao;
import app.export.SheetExporter;
import app.protocol.ProtocolCommandManager;
import app.sensor.ui.SensorPrefs;

import ble.BleManager;
import ble.MultiDeviceManager;
import ble.ReconnectManager;
import ble.SingleThreadExecutorHolder;

import com.fennodex.sensordata.data.database.AppDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SwitchingProvider implements Provider {
  public final ApplicationComponent applicationComponent;

  /**
   * Selects the case in get(); ApplicationComponent passes only 0 to 17.
   */
  public final int id;

  public SwitchingProvider(ApplicationComponent applicationComponent, int id) {
    this.applicationComponent = applicationComponent;
    this.id = id;
  }

  // Builds the application-wide binding selected by id.
  @Override
  public final Object get() {
    switch (id) {
      case 0: {
        // Feeds the fileStore field with a StorageHolder built from the application's Context.
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        DaoHolder daoHolder = (DaoHolder) applicationComponent.dataRepository.get();
        return new StorageHolder(context);
      }

      case 1: {
        // Feeds dataRepository. The data point DAO comes from the database binding, so this case
        // depends on case 2.
        DataPointDao dataPointDao = ((AppDatabase) applicationComponent.appDatabase.get()).getDataPointDao();
        Preconditions.checkNotNullFromProvides(dataPointDao);
        return new DaoHolder(dataPointDao);
      }

      case 2: {
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        // Double-checked creation of the shared database instance
        if (AppDatabase.instance == null) {
          synchronized (AppDatabase.class) {
            // The second check runs under the class lock, so two threads that both saw null before
            // locking build the database only once. The outer check lets later calls skip the
            // lock.
            if (AppDatabase.instance == null) {
              // The builder starts from getApplicationContext(), so the instance kept in the
              // static field holds the application context rather than the Context passed in.
              // The database file name is lost in the recovered build; "sensor_data.db" is chosen.
              RoomDatabase.Builder<AppDatabase> databaseBuilder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "sensor_data.db");
              // All three migration fields are handed over in one call before b() builds the
              // database.
              databaseBuilder.addMigrations(AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4);
              AppDatabase.instance = (AppDatabase) databaseBuilder.build();
            }
          }
        }
        AppDatabase database = AppDatabase.instance;
        Preconditions.checkNotNullFromProvides(database);
        return database;
      }

      case 3: {
        // Feeds preferenceManager with a SensorPrefs over the application Context.
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        return new SensorPrefs(context);
      }

      case 4: {
        // Feeds bleScanner; despite that name, the object is a BleManager.
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        return new BleManager(context);
      }

      case 5: {
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        BleManager bleManager = (BleManager) applicationComponent.bleScanner.get();
        SingleThreadExecutorHolder executorHolder = (SingleThreadExecutorHolder) applicationComponent.bleUtil.get();
        // Feeds the bleManager field with a MultiDeviceManager built from the BleManager in
        // bleScanner (case 4) and the executor holder in bleUtil (case 7).
        return new MultiDeviceManager(context, bleManager, executorHolder);
      }

      case 6: {
        // Feeds sensorDataRepository with a SensorRepository over the database's sensor DAO.
        SensorDao sensorDao = ((AppDatabase) applicationComponent.appDatabase.get()).getSensorDao();
        Preconditions.checkNotNullFromProvides(sensorDao);
        return new SensorRepository(sensorDao);
      }

      case 7: {
        // Feeds bleUtil; needs no context or other binding.
        return new SingleThreadExecutorHolder();
      }

      case 8: {
        DaoHolder daoHolder = (DaoHolder) applicationComponent.dataRepository.get();
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        SequenceRepository sequenceRepository = (SequenceRepository) applicationComponent.recordRepository.get();
        // Feeds historyUseCase. The ServiceBundle takes the DaoHolder from case 1 and the
        // SequenceRepository from case 9.
        return new ServiceBundle(daoHolder, sequenceRepository);
      }

      case 9: {
        DataPointDao dataPointDao = ((AppDatabase) applicationComponent.appDatabase.get()).getDataPointDao();
        Preconditions.checkNotNullFromProvides(dataPointDao);
        // Feeds recordRepository. Like case 1, it wraps the data point DAO, here in a
        // SequenceRepository.
        return new SequenceRepository(dataPointDao);
      }

      case 10: {
        MultiDeviceManager multiDeviceManager = (MultiDeviceManager) applicationComponent.bleManager.get();
        // Feeds deviceUseCase with a ReconnectManager on the MultiDeviceManager from case 5.
        return new ReconnectManager(multiDeviceManager);
      }

      case 11: {
        Preconditions.checkNotNullFromProvides(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application));
        MultiDeviceManager multiDeviceManager = (MultiDeviceManager) applicationComponent.bleManager.get();
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        DataAcquisitionFactory acquisitionFactory = (DataAcquisitionFactory) applicationComponent.sensorUseCase.get();
        SensorPrefs sensorPrefs = (SensorPrefs) applicationComponent.preferenceManager.get();
        // Feeds deviceConnectUseCase. Reading sensorUseCase means resolving this case also reaches
        // cases 12, 13 and 14.
        return new AcquisitionManager(multiDeviceManager, sensorRepository, acquisitionFactory, sensorPrefs);
      }

      case 12: {
        MultiDeviceManager multiDeviceManager = (MultiDeviceManager) applicationComponent.bleManager.get();
        DaoHolder daoHolder = (DaoHolder) applicationComponent.dataRepository.get();
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        ProtocolCommandManager commandManager = (ProtocolCommandManager) applicationComponent.sensorReader.get();
        SequenceRepository sequenceRepository = (SequenceRepository) applicationComponent.recordRepository.get();
        BatchAcquisition batchAcquisition = (BatchAcquisition) applicationComponent.sensorSyncService.get();
        // Feeds sensorUseCase. The BatchAcquisition from case 14 is itself built from the
        // MultiDeviceManager, DaoHolder, SensorRepository, command manager and SequenceRepository
        // fields.
        return new DataAcquisitionFactory(multiDeviceManager, daoHolder, sensorRepository, commandManager, batchAcquisition);
      }

      case 13: {
        MultiDeviceManager multiDeviceManager = (MultiDeviceManager) applicationComponent.bleManager.get();
        // Feeds sensorReader with a ProtocolCommandManager over the MultiDeviceManager.
        return new ProtocolCommandManager(multiDeviceManager);
      }

      case 14: {
        return new BatchAcquisition((MultiDeviceManager) applicationComponent.bleManager.get(), (DaoHolder) applicationComponent.dataRepository.get(), (SensorRepository) applicationComponent.sensorDataRepository.get(), (ProtocolCommandManager) applicationComponent.sensorReader.get(), (SequenceRepository) applicationComponent.recordRepository.get());
      }

      case 15: {
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        DaoHolder daoHolder = (DaoHolder) applicationComponent.dataRepository.get();
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        SequenceRepository sequenceRepository = (SequenceRepository) applicationComponent.recordRepository.get();
        // Feeds settingsUseCase with a DataCollectionService over the three repositories.
        return new DataCollectionService(context, daoHolder, sensorRepository, sequenceRepository);
      }

      case 16: {
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        DataCollectionService collectionService = (DataCollectionService) applicationComponent.settingsUseCase.get();
        // Feeds notificationHelper with a StorageManager that receives the DataCollectionService
        // from case 15.
        return new StorageManager(context, collectionService);
      }

      case 17: {
        Context context = ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.application);
        Preconditions.checkNotNullFromProvides(context);
        DaoHolder daoHolder = (DaoHolder) applicationComponent.dataRepository.get();
        SensorRepository sensorRepository = (SensorRepository) applicationComponent.sensorDataRepository.get();
        // Feeds exportManager with a SheetExporter over the DaoHolder and SensorRepository.
        return new SheetExporter(context, daoHolder, sensorRepository);
      }

      default: {
        // Reached only for an id outside 0 to 17. The id is carried in the error so the wrong
        // wiring can be traced.
        throw new AssertionError(id);
      }
    }
  }
}
