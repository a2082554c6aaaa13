/*
 * Prepares and runs spreadsheet exports of sensor data. exportAll hands the work to an
 * ExportSupplier on a single-thread executor, so exports started through one exporter run one
 * after another. createExportUri reserves a Downloads entry in MediaStore, and writeToUri has an
 * ExportTask fill a temporary cache file, then copies that file into the entry. getMergedSensors
 * supplies the sensor list, while getExportSheetName and writeHeaderRow provide the names and
 * header that ExportTask uses.
 */
package app.export;

import app.acquisition.DaoHolder;
import app.acquisition.DistinctIdsCallable;
import app.acquisition.SensorRepository;
import app.broadcast.ColorResources;
import app.export.ExportListener;
import app.sensor.ui.ListUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.AcquisitionMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.tasks.BlockingCall;

import org.dhatim.fastexcel.Worksheet;
import org.dhatim.fastexcel.Range;
import org.dhatim.fastexcel.StyleSetter;

/**
 * 多Sheet Excel导出，支持关联模式和单传感器模式
 */
public final class SheetExporter {

    private static final String TAG = "MultiSheetExport";
    private static final String MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    /**
     * Name of the subfolder under Downloads, used on both API paths of createExportUri.
     */
    private static final String EXPORT_FOLDER = "com.fennodex.sensordata";

    public final Context context;
    public final DaoHolder repository;
    public final SensorRepository sourceProvider;
    public final ExecutorService executor;

    public SheetExporter(Context context, DaoHolder repository, SensorRepository sourceProvider) {
        // The application context is stored so the exporter and its worker thread do not hold on
        // to a shorter-lived context.
        this.context = context.getApplicationContext();
        this.repository = repository;
        this.sourceProvider = sourceProvider;
        // With a single worker thread, a second exportAll waits until the first one finishes.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 动态获取本地化文本
     */
    public final String getString2(int resId, Object... args) {
        // Strings are looked up through ColorResources.getResources(context) rather than the plain
        // context, and args fill any format placeholders.
        return ColorResources.getResources(context).getString(resId, args);
    }

    public static String getExportSheetName(Sensor sensor) {
        // The workpiece name is tried first, then the sensor name, each trimmed; whitespace-only
        // text counts as missing. The result is never null or empty, with "-" as the last resort.
        String gongjianName = sensor.getWorkpieceName();
        if (gongjianName != null && !gongjianName.trim().isEmpty()) {
            return gongjianName.trim();
        }
        String name = sensor.getName();
        if (name != null && !name.trim().isEmpty()) {
            return name.trim();
        }
        return "-";
    }

    /**
     * 获取合并后的传感器列表，包含已有的传感器和数据库中出现过的传感器ID
     */
    public final ArrayList getMergedSensors() throws Exception {
        // Reads the current value of observeMaxSequence synchronously; these sensors come first in
        // the result, in ListUtils.sortSensors order.
        List<Sensor> sequenceSensors = (List<Sensor>) sourceProvider.observeMaxSequence().blockingGet();
        BlockingCall sensorsCallable = new BlockingCall(1, new DistinctIdsCallable(repository, 0));
        List<String> databaseIds = (List<String>) sensorsCallable.get();
        LinkedHashMap<String, Sensor> merged = new LinkedHashMap<>();
        List<Sensor> sortedSequence = (List<Sensor>) ListUtils.sortSensors(sequenceSensors);
        for (Sensor sensor : sortedSequence) {
            // The LinkedHashMap keyed by sensor id keeps insertion order; a repeated id keeps its
            // first position but takes the later sensor object.
            merged.put(sensor.getSensorId(), sensor);
        }

        if (databaseIds != null) {
            // 对databaseIds排序
            ArrayList<String> sortedDatabaseIds = new ArrayList<>(databaseIds);
            sortedDatabaseIds.sort(ListUtils.ID_ORDER);
            
            for (String sensorId : sortedDatabaseIds) {
                // Ids found only in the database are appended after the known sensors, in
                // ID_ORDER. Each becomes a placeholder sensor whose name and workpiece name are
                // the id itself, so getExportSheetName returns the id. Null, empty and
                // already-known ids are skipped.
                if (sensorId != null && !sensorId.isEmpty() && !merged.containsKey(sensorId)) {
                    Sensor sensor = new Sensor();
                    sensor.setSensorId(sensorId);
                    sensor.setName(sensorId);
                    sensor.setWorkpieceName(sensorId);
                    merged.put(sensorId, sensor);
                }
            }
        }

        return new ArrayList<>(merged.values());
    }

    /**
     * 在下载目录中创建导出文件的Uri
     */
    public final Uri createExportUri(String fileName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_display_name", fileName);
        values.put("mime_type", MIME_TYPE);
        values.put("title", fileName);
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 29, relative_path places the file in Downloads under the export folder, and
        // is_pending hides it until writeToUri clears the flag. Older versions need the folder
        // created and the absolute path put in _data.
        if (sdkInt >= 29) {
            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/" + EXPORT_FOLDER);
            values.put("is_pending", Integer.valueOf(1));
        } else {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File exportDir = new File(downloadsDir, EXPORT_FOLDER);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            values.put("_data", new File(exportDir, fileName).getAbsolutePath());
        }
        // ContentResolver.insert returns the new entry's Uri, or null if the provider refuses the
        // insert.
        return resolver.insert(sdkInt >= 29 ? MediaStore.Files.getContentUri("external_primary")
                : MediaStore.Files.getContentUri("external"), values);
    }

    public final CompletableFuture exportAll(ExportListener progressCallback, AcquisitionMode mode, int maxRowsPerSheet) {
        Log.d(TAG, "[exportAll] 开始导出，模式=" + mode + ", maxRows=" + maxRowsPerSheet);
        // Returns at once; the future completes on the executor thread with whatever
        // ExportSupplier supplies.
        return CompletableFuture.supplyAsync(new ExportSupplier(this, progressCallback, mode, maxRowsPerSheet), executor);
    }

    public final long writeToUri(Uri uri, ExportTask task) throws Exception {
        // The workbook is built in a cache file because ExportTask.writeExcel takes a File. The
        // millisecond timestamp keeps the names of consecutive exports apart.
        File tempFile = new File(context.getCacheDir(), "temp_export_" + System.currentTimeMillis() + ".xlsx");
        try {
            task.writeExcel(tempFile);
            // Taken before the finally block below removes the file.
            long fileSize = tempFile.length();
            try (FileInputStream fis = new FileInputStream(tempFile);
                 OutputStream os = context.getContentResolver().openOutputStream(uri)) {

                // openOutputStream can return null, so that case becomes an exception with a
                // localized message; the finally block still removes the temp file.
                if (os == null) {
                    String errorMsg = getString2(R.string.export_error_open_stream);
                    throw new Exception(errorMsg);
                }

                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
            }

            // Clearing IS_PENDING publishes the entry that createExportUri reserved as pending. If
            // writing or copying throws, this step is skipped and ExportSupplier deletes the entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
            }
            return fileSize;
        } finally {
            // Runs on both success and failure, so no temp file is left in the cache.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    public final void writeHeaderRow(Worksheet sheet) {
        int colIndex = 0;
        sheet.value(0, colIndex++, getString2(R.string.export_col_index));                                   // 序号
        sheet.value(0, colIndex++, getString2(R.string.export_col_time));                                    // 时间
        sheet.value(0, colIndex++, getString2(R.string.export_col_sensor_id));                               // 传感器序列
        sheet.value(0, colIndex++, getString2(R.string.export_col_sensor_name));                             // 工件
        sheet.value(0, colIndex++, getString2(R.string.export_col_value));                                   // 测量值
        sheet.value(0, colIndex++, getString2(R.string.export_col_standard));                                // 标准尺寸
        sheet.value(0, colIndex++, getString2(R.string.export_col_deviation));                               // 偏差
        sheet.value(0, colIndex++, getString2(R.string.export_col_upper));                                   // 上限
        sheet.value(0, colIndex++, getString2(R.string.export_col_lower));                                   // 下限
        sheet.value(0, colIndex++, getString2(R.string.export_col_status));                                  // 状态（正常/超上限/超下限）
        sheet.value(0, colIndex++, getString2(R.string.export_col_storage_mode));                            // 存储方式
        sheet.value(0, colIndex++, getString2(R.string.operator));                                      // 操作人员

        // Bolds each of the twelve header columns 0 to 11 through a range style, passing col as both
        // column bounds; this limit must change if a column is added above.
        for (int col = 0; col <= 11; col++) {
            StyleSetter setter = sheet.range(0, col, 0, col).style();
            setter.bold();
            setter.set();
        }
    }

    /** exportAll under the name the main screen calls. */
    public final CompletableFuture export(ExportListener progressCallback, AcquisitionMode mode, int maxRowsPerSheet) {
        return exportAll(progressCallback, mode, maxRowsPerSheet);
    }
}
