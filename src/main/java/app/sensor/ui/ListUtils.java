/*
 * Static list helpers for the history, stats and export code: null-safe copies, sensor lists made
 * distinct by id, their ids, the sensor order used for export sheets and columns, and a guarded
 * activity start with the file manager apps tried when the export folder is opened.
 */
package app.sensor.ui;

import android.content.Context;
import android.content.Intent;

import com.fennodex.sensordata.data.database.entity.Sensor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public final class ListUtils {
    /** Order of sensor ids in export sheets and columns; null ids go last. */
    public static final Comparator<String> ID_ORDER = Comparator.nullsLast(Comparator.naturalOrder());

    /** File manager apps tried in turn when no folder view can be opened. */
    public static final String[] fileManagerPackages = {
            "com.google.android.documentsui", "com.android.documentsui", "com.google.android.apps.nbu.files",
            "com.sec.android.app.myfiles", "com.mi.android.globalFileexplorer", "com.android.fileexplorer",
            "com.huawei.filemanager", "com.coloros.filemanager"};

    private ListUtils() {
    }

    public static <T> ArrayList<T> copyOf(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static ArrayList toArrayList(List list) {
        return copyOf(list);
    }

    public static ArrayList<Sensor> toSensorList(List list) {
        ArrayList<Sensor> sensors = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                sensors.add((Sensor) item);
            }
        }
        return sensors;
    }

    /** Keeps the first position of each sensor id and drops sensors without an id. */
    public static ArrayList<Sensor> distinctSensors(List<Sensor> sensors) {
        LinkedHashMap<String, Sensor> byId = new LinkedHashMap<>();
        for (Sensor sensor : copyOf(sensors)) {
            if (sensor != null && sensor.getSensorId() != null && !byId.containsKey(sensor.getSensorId())) {
                byId.put(sensor.getSensorId(), sensor);
            }
        }
        return new ArrayList<>(byId.values());
    }

    public static ArrayList<String> extractSensorIds(List<Sensor> sensors) {
        ArrayList<String> ids = new ArrayList<>();
        for (Sensor sensor : copyOf(sensors)) {
            ids.add(sensor.getSensorId());
        }
        return ids;
    }

    public static ArrayList<String> collectKeys(List<Sensor> sensors) {
        return extractSensorIds(sensors);
    }

    public static ArrayList<Sensor> sortSensors(List<Sensor> sensors) {
        ArrayList<Sensor> sorted = copyOf(sensors);
        sorted.sort(Comparator.comparing(Sensor::getSensorId, ID_ORDER));
        return sorted;
    }

    /** Starts the intent if an activity resolves it; false when none does or the start fails. */
    public static boolean tryStartActivity(Context context, Intent intent) {
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
