/*
 * Owns every application-wide binding. Each of the eighteen provider fields wraps a
 * SwitchingProvider through b4.a_2.a, and the id given decides which object that field yields. The
 * component passes itself to every provider, so cases can read the Context from application.a and
 * read sibling fields.
 */
package app.di;

public final class ApplicationComponent implements ApplicationContract, u3.a_2, y3.c_2, y3.h_2, a4.a_2 {
  public final ApplicationComponent self = this;

  public final i.a_2 application;

  public final x4.a_2 appDatabase;

  public final x4.a_2 dataRepository;

  public final x4.a_2 fileStore;

  public final x4.a_2 preferenceManager;

  public final x4.a_2 bleScanner;

  public final x4.a_2 sensorDataRepository;

  public final x4.a_2 bleUtil;

  /**
   * Yields the MultiDeviceManager from case 5; the BleManager sits in bleScanner.
   */
  public final x4.a_2 bleManager;

  public final x4.a_2 recordRepository;

  public final x4.a_2 historyUseCase;

  public final x4.a_2 deviceUseCase;

  public final x4.a_2 sensorReader;

  public final x4.a_2 sensorSyncService;

  public final x4.a_2 sensorUseCase;

  public final x4.a_2 deviceConnectUseCase;

  public final x4.a_2 settingsUseCase;

  public final x4.a_2 notificationHelper;

  public final x4.a_2 exportManager;

  public ApplicationComponent(i.a_2 applicationModule) {
    this.application = applicationModule;

    // The id passed to each SwitchingProvider selects the binding it builds
    this.appDatabase = b4.a_2.a(new SwitchingProvider(this, 2));
    // Assignments run in dependency order: every field a case reads is assigned before the field
    // that case feeds. For example, appDatabase (2) precedes dataRepository (1), and
    // sensorSyncService (14) precedes sensorUseCase (12), which precedes deviceConnectUseCase
    // (11).
    this.dataRepository = b4.a_2.a(new SwitchingProvider(this, 1));
    this.fileStore = b4.a_2.a(new SwitchingProvider(this, 0));
    this.preferenceManager = b4.a_2.a(new SwitchingProvider(this, 3));
    this.bleScanner = b4.a_2.a(new SwitchingProvider(this, 4));
    this.sensorDataRepository = b4.a_2.a(new SwitchingProvider(this, 6));
    this.bleUtil = b4.a_2.a(new SwitchingProvider(this, 7));
    this.bleManager = b4.a_2.a(new SwitchingProvider(this, 5));
    this.recordRepository = b4.a_2.a(new SwitchingProvider(this, 9));
    this.historyUseCase = b4.a_2.a(new SwitchingProvider(this, 8));
    this.deviceUseCase = b4.a_2.a(new SwitchingProvider(this, 10));
    this.sensorReader = b4.a_2.a(new SwitchingProvider(this, 13));
    this.sensorSyncService = b4.a_2.a(new SwitchingProvider(this, 14));
    this.sensorUseCase = b4.a_2.a(new SwitchingProvider(this, 12));
    this.deviceConnectUseCase = b4.a_2.a(new SwitchingProvider(this, 11));
    this.settingsUseCase = b4.a_2.a(new SwitchingProvider(this, 15));
    this.notificationHelper = b4.a_2.a(new SwitchingProvider(this, 16));
    this.exportManager = b4.a_2.a(new SwitchingProvider(this, 17));
  }
}
