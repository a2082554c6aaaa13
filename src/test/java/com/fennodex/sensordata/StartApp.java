/*
 * The start command (see README): runs the app in its host, Robolectric, the way Android would.
 * It is not a test and is left out of the normal test run (its name matches no test pattern);
 * run it with
 *
 *     mvn -B test -Dtest=StartApp [-Dsensors=SN0001=12.345,SN0002=7.5/7.6] [-Dsensors.file=FILE] [-Dseconds=60]
 *
 * It creates the Application and MainActivity as the system does, grants the permissions and turns
 * Bluetooth on as a user would, puts one stand-in sensor (stubs/standin/SensorDevice) per entry
 * in range, with its serial number and readings (millimetres; several readings separated by "/"
 * are taken in turn, one a second), runs the main looper for the given seconds of app time, then
 * prints what the screen shows and writes a screenshot to target/main-screen.png. The sensors file
 * holds one "SERIAL=READING[/READING...]" per line.
 */
package com.fennodex.sensordata;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.SensorDevice;
import ui.history.RealtimeFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        List<String> entries = new ArrayList<>();
        String file = System.getProperty("sensors.file");
        if (file != null) {
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) entries.add(line.trim());
            }
        } else {
            for (String entry : System.getProperty("sensors", "SN0001=0.012/0.015/-0.008,SN0002=7.502/7.498").split(",")) {
                entries.add(entry.trim());
            }
        }
        int seconds = Integer.parseInt(System.getProperty("seconds", "60"));

        // The user grants what the app asks for and turns Bluetooth on.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);

        // The stand-in sensors come into range.
        List<SensorDevice> sensors = new ArrayList<>();
        List<double[]> readings = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            String[] parts = entries.get(i).split("=");
            String[] values = (parts.length > 1 ? parts[1] : "0").split("/");
            double[] series = new double[values.length];
            for (int j = 0; j < values.length; j++) series[j] = Double.parseDouble(values[j].trim());
            SensorDevice sensor = new SensorDevice(String.format(Locale.US, "AA:BB:CC:DD:EE:%02X", i + 1), parts[0].trim());
            sensor.setReading(series[0]);
            sensor.advertise(adapter, -50 - 5 * i);
            sensors.add(sensor);
            readings.add(series);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The main looper runs for the given app time, with real time for the app's worker threads.
        for (int tick = 0; tick < seconds * 10; tick++) {
            if (tick % 10 == 0) {
                for (int i = 0; i < sensors.size(); i++) {
                    double[] series = readings.get(i);
                    sensors.get(i).setReading(series[(tick / 10) % series.length]);
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();

        System.out.println(describe(activity));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /** The screen as text: title, connected count, blocking message, control button and each card. */
    public static String describe(MainActivity activity) {
        StringBuilder text = new StringBuilder("===== Main screen =====\n");
        text.append("Title: ").append(activity.binding.toolbar.getTitle()).append('\n');
        text.append(activity.binding.tvConnectedCount.getText()).append('\n');
        RealtimeFragment realtime = (RealtimeFragment) activity.getSupportFragmentManager().findFragmentByTag("realtime");
        if (realtime == null || realtime.binding == null) return text.append("(realtime tab not shown)\n").toString();
        if (realtime.binding.blockingOverlay.rootView.getVisibility() == View.VISIBLE) {
            text.append("Blocking: ").append(realtime.binding.blockingOverlay.blockingMessage.getText()).append('\n');
        }
        text.append("Measurement: ").append(realtime.binding.btnMeasurementControl.getState()).append('\n');
        RecyclerView cards = realtime.binding.sensorCardList;
        text.append("Cards: ").append(cards.getAdapter() == null ? 0 : cards.getAdapter().getItemCount()).append('\n');
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            TextView value = card.findViewById(R.id.tvValue);
            text.append(String.format(Locale.US, "  [%s] id %s | %s %s (colour #%06X) | %s %s%n",
                    textOf(card, R.id.tvSensorName), textOf(card, R.id.tvId), value.getText(), textOf(card, R.id.tvUnit),
                    value.getCurrentTextColor() & 0xFFFFFF, textOf(card, R.id.btnConnect),
                    card.findViewById(R.id.tvOfflineHint).getVisibility() == View.VISIBLE ? "(" + textOf(card, R.id.tvOfflineHint) + ")" : ""));
        }
        return text.toString();
    }

    private static CharSequence textOf(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText() : "";
    }
}
