/*
 * The body of one export, run by SheetExporter.exportAll on its executor. It names the file after
 * the current time, reserves it under Download, lets an ExportTask write the workbook in the
 * layout of the acquisition mode, and reports the outcome to the listener and as an ExportResult.
 * A failed export deletes the entry it reserved, so no pending file is left behind.
 */
package app.export;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.AcquisitionMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

public final class ExportSupplier implements Supplier<ExportResult> {
    public final SheetExporter exporter;
    public final ExportListener listener;
    public final AcquisitionMode mode;
    public final int maxRows;

    public ExportSupplier(SheetExporter exporter, ExportListener listener, AcquisitionMode mode, int maxRows) {
        this.exporter = exporter;
        this.listener = listener;
        this.mode = mode;
        this.maxRows = maxRows;
    }

    @Override
    public ExportResult get() {
        String fileName = "sensor_data_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".xlsx";
        String displayPath = Environment.DIRECTORY_DOWNLOADS + "/com.fennodex.sensordata/" + fileName;
        Uri uri = null;
        try {
            ExportTask task = new ExportTask(exporter, exporter.getMergedSensors(), listener, maxRows,
                    mode == AcquisitionMode.LINKED ? 1 : 0);
            uri = exporter.createExportUri(fileName);
            if (uri == null) {
                throw new Exception(exporter.getString2(R.string.export_error_open_stream));
            }
            long fileSize = exporter.writeToUri(uri, task);
            if (listener != null) {
                listener.onExportResult(displayPath);
            }
            return new ExportResult(uri, displayPath, fileName, fileSize);
        } catch (Exception e) {
            Log.e("MultiSheetExport", "[exportAll] 导出失败", e);
            if (uri != null) {
                exporter.context.getContentResolver().delete(uri, null, null);
            }
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            if (listener != null) {
                listener.onExportError(message);
            }
            return new ExportResult(message);
        }
    }
}
