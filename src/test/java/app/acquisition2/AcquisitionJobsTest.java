package app.acquisition2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.preference.PreferenceManager;

import app.acquisition.DaoHolder;
import app.acquisition.PointsBySensorCallable;
import app.dialog2.Task;
import app.sensor.callbacks.SensorInfo;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.SensorDevice;

/**
 * The acquisition jobs from the app's start, with stand-in sensors in range: discovery, the polled
 * reading on the screen, manual and automatic storage, and the default config of a new sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class AcquisitionJobsTest {
    private final List<SensorDevice> sensors = new ArrayList<>();
    private MainViewModel vm;
    private BatchAcquisition batch;

    @Before
    public void resetDatabase() {
        AppDatabase.instance = null; // each test's app gets its own database file
    }

    @After
    public void stopPolling() {
        if (batch != null) batch.stop();
    }

    /** Grants what the app asks for, turns Bluetooth on, puts the sensors in range and starts the app. */
    private void start(double... readings) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        for (int i = 0; i < readings.length; i++) {
            SensorDevice sensor = new SensorDevice(address(i), String.format(Locale.US, "SN%04d", i + 1));
            sensor.setReading(readings[i]);
            sensor.advertise(adapter, -50 - 5 * i);
            sensors.add(sensor);
        }
        vm = Robolectric.buildActivity(MainActivity.class).setup().get().viewModel;
        batch = (BatchAcquisition) vm.acquisitionFactory.getSynchronizedAcquisition();
    }

    private static String address(int i) {
        return String.format(Locale.US, "AA:BB:CC:DD:EE:%02X", i + 1);
    }

    /** Runs the main looper (app time) and the worker threads (real time) until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The sensor's stored data points, oldest first, read off the main thread as the app reads them. */
    private List<DataPoint> points(String sensorId) {
        List<DataPoint> list = new ArrayList<>((List<DataPoint>) Single.fromCallable(new PointsBySensorCallable(vm.dataRepository, sensorId, 0))
                .subscribeOn(Schedulers.io()).blockingGet());
        Collections.reverse(list);
        return list;
    }

    private Sensor storedSensor(String sensorId) {
        return Maybe.fromCallable(() -> vm.sensorRepository.database.findSensorById(sensorId)).subscribeOn(Schedulers.io()).blockingGet();
    }

    private void collecting() throws InterruptedException {
        await("collection", () -> vm.discoveryPhaseManager.phaseState.getValue() == DiscoveryState.COLLECTING
                && batch.acquiring && batch.registeredSensors.size() == sensors.size());
    }

    /** Runs the save button's task on its own thread, as the button does, until it ends. */
    private void save() throws InterruptedException {
        Thread saving = new Thread(new Task(vm, 14, batch));
        saving.start();
        saving.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void discoveryConnectsTheTargetCountAndCollects() throws InterruptedException {
        start(1.0, 2.0, 3.0, 4.0);
        assertEquals(4, vm.discoveryPhaseManager.targetDeviceCount);
        collecting();
        assertEquals(4, vm.multiDeviceManager.getReadyAddresses().size());
    }

    @Test
    public void aPolledReadingIsStreamedToTheScreenAndKeptForStorage() throws InterruptedException {
        start(1.111);
        collecting();
        String a = address(0);
        sensors.get(0).setReading(2.222);
        await("the new reading on the card", () -> {
            Map<String, SensorInfo> cards = vm.deviceStates.getValue();
            return cards != null && cards.get(a) != null && Math.abs(cards.get(a).sampleValue - 2.222) < 1e-9;
        });
        assertEquals(2.222, vm.dataBuffer.latestData.get(a).getValue(), 1e-9);
    }

    @Test
    public void aManualSaveStoresOneBatchWithSequenceNumbers() throws InterruptedException {
        start(1.5, 2.5);
        collecting();
        String saved = RuntimeEnvironment.getApplication().getString(R.string.data_saved);
        save();
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        sensors.get(0).setReading(1.75);
        save();
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        List<DataPoint> first = points(address(0));
        List<DataPoint> second = points(address(1));
        assertEquals(2, first.size());
        assertEquals(2, second.size());
        for (int save = 0; save < 2; save++) {
            assertEquals(save + 1, first.get(save).getSequenceNumber());
            assertEquals(save + 1, first.get(save).getBatchSequenceNumber());
            assertEquals(first.get(save).getBatchSequenceNumber(), second.get(save).getBatchSequenceNumber());
            assertEquals(first.get(save).getBatchId(), second.get(save).getBatchId());
            assertEquals("manual", first.get(save).getMode());
        }
        assertEquals(1.5, first.get(0).getValue(), 1e-9);
        assertEquals(1.75, first.get(1).getValue(), 1e-9);
    }

    @Test
    public void automaticStorageSavesOncePerStorageInterval() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("acquisition_trigger_mode", "auto").putFloat("storage_interval", 1.0F).commit();
        start(0.5);
        collecting();
        String a = address(0);
        await("three automatic saves", () -> points(a).size() >= 3);
        List<DataPoint> saved = points(a);
        for (int i = 0; i < saved.size(); i++) {
            assertEquals("auto", saved.get(i).getMode());
            assertEquals(0.5, saved.get(i).getValue(), 1e-9);
            if (i > 0) {
                assertEquals(saved.get(i - 1).getBatchSequenceNumber() + 1, saved.get(i).getBatchSequenceNumber());
                assertTrue(saved.get(i).getBatchTimestamp() - saved.get(i - 1).getBatchTimestamp() >= 1000);
            }
        }
    }

    @Test
    public void aSensorWithNoStoredConfigGetsTheDefaultOne() throws InterruptedException {
        start(0.25);
        collecting();
        String a = address(0);
        // Until the config is bound, the acquisition polls the sensor under a placeholder without bounds.
        await("the default config, stored and bound", () -> storedSensor(a) != null
                && batch.registeredSensors.get(a).getUpperBound() != null);
        Sensor stored = storedSensor(a);
        Sensor bound = batch.registeredSensors.get(a);
        for (Sensor sensor : new Sensor[] {stored, bound}) {
            assertEquals(5.0, sensor.getUpperBound(), 0);
            assertEquals(-1.0, sensor.getLowerBound(), 0);
            assertEquals("mm", sensor.getMeasurementUnit());
        }
    }
}
