/*
 * Checks by identity that the objects the application component's providers return are the very
 * instances held by the main activity, its realtime fragment, the five view models and the
 * foreground service. Identity checks prove each object is shared, not built twice. The second
 * test throws from a worker thread named "worker-7". It then reads the ERROR entries under the tag
 * SensorDataApp and runs the main looper to catch one further entry.
 */
package com.fennodex.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import app.di.ApplicationComponent;

import com.fennodex.sensordata.service.DataAcquisitionForegroundService;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;
import com.fennodex.sensordata.ui.history.HistoryViewModel;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;
import com.fennodex.sensordata.ui.main.SensorSettingsViewModel;
import com.fennodex.sensordata.ui.settings.SettingsViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

import ui.history.RealtimeFragment;

/**
 * The Application's one graph reaches the main activity, all five view models and the service; the
 * crash handler it installs logs a thread's uncaught exception.
 */
@RunWith(RobolectricTestRunner.class)
public class DependencyGraphTest {
    @Test
    public void startBuildsOneGraphThatActivitiesViewModelsAndServiceShare() {
        SensorDataApplication app = (SensorDataApplication) RuntimeEnvironment.getApplication();
        ApplicationComponent graph = (ApplicationComponent) app.getComponent();
        // The file-store provider must return the same object the application keeps as its
        // autoExportManager.
        assertSame(graph.fileStore.get(), app.autoExportManager);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(graph.preferenceManager.get(), activity.preferences);
        // A provider scoped to the activity returns the view model instance the activity already
        // holds, not a new one.
        ViewModelProvider provider = new ViewModelProvider(activity);
        MainViewModel main = provider.get(MainViewModel.class);
        assertSame(activity.viewModel, main);
        // After setup the activity's first fragment is the realtime one, and it shares the main
        // view model.
        RealtimeFragment realtime = (RealtimeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertSame(main, realtime.viewModel);
        assertSame(graph.bleManager.get(), main.multiDeviceManager);
        assertSame(graph.appDatabase.get(), main.database);

        DeviceListViewModel devices = provider.get(DeviceListViewModel.class);
        assertSame(graph.bleScanner.get(), devices.bleRepository);
        // The device list's scanner is the same manager the main view model connects through.
        assertSame(main.multiDeviceManager, devices.scanner);
        HistoryViewModel history = provider.get(HistoryViewModel.class);
        assertSame(main.repository, history.repository);
        assertSame(graph.historyUseCase.get(), history.clearHistoryUseCase);
        assertSame(graph.sensorDataRepository.get(), provider.get(SensorSettingsViewModel.class).repository);
        SettingsViewModel settings = provider.get(SettingsViewModel.class);
        assertSame(graph.deviceConnectUseCase.get(), settings.acquisitionManager);
        assertSame(activity.preferences, settings.sensorPrefs);

        DataAcquisitionForegroundService service = Robolectric.setupService(DataAcquisitionForegroundService.class);
        assertSame(graph.sensorSyncService.get(), service.scheduler);
        // The service's sensorRepository is the same device manager that the main view model uses.
        assertSame(main.multiDeviceManager, service.sensorRepository);
    }

    @Test
    public void aThreadsUncaughtExceptionIsLoggedThenFollowedUpOnTheMainThread() throws Exception {
        // Fetching the application first ensures it is created, along with the handler it
        // installs, before the worker starts.
        RuntimeEnvironment.getApplication();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("sensor gone");
        }, "worker-7");
        // join() returns only after the uncaught exception has been handled on the worker, so the
        // log entries read below already exist.
        worker.start();
        worker.join();
        List<String> logged = ShadowLog.getLogsForTag("SensorDataApp").stream()
                .filter(log -> log.type == Log.ERROR).map(log -> log.msg).collect(Collectors.toList());
        // The thread name, the exception class, the message and each stack frame (lines starting "
        // at ") are logged as separate ERROR entries.
        assertTrue(logged.stream().anyMatch(msg -> msg.endsWith(" worker-7")));
        assertTrue(logged.stream().anyMatch(msg -> msg.endsWith(" java.lang.IllegalStateException")));
        assertTrue(logged.stream().anyMatch(msg -> msg.endsWith(" sensor gone")));
        assertTrue(logged.stream().anyMatch(msg -> msg.startsWith("  at ")));
        // Running the main looper executes the follow-up posted from the handler, which must add
        // exactly one more ERROR entry.
        ShadowLooper.idleMainLooper();
        assertEquals(logged.size() + 1, ShadowLog.getLogsForTag("SensorDataApp").stream()
                .filter(log -> log.type == Log.ERROR).count());
    }
}
