/*
 * Writes sensor measurements into an Excel workbook at a given file, in one of two layouts chosen
 * by mode. Mode 0 gives each sensor that has points its own sheet, with one row per data point and
 * twelve fixed columns. Any other mode builds a single linked sheet with one row per batch and one
 * column per sensor. Data comes from the exporter's repository through callables wrapped in
 * BlockingCall, while headers and status texts come from the exporter's localized strings. When a
 * callback is set, progress is reported through onExportProgress as a percentage plus a label.
 */
package app.export;

import app.acquisition.BatchPointsCallable;
import app.acquisition.DistinctIdsCallable;
import app.acquisition.DaoHolder;
import app.acquisition.PointsBySensorCallable;
import app.export.ExportListener;

import android.util.Log;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import app.compare.ComparatorHelper;
import app.parsing.AtResponseParser;
import app.tasks.BlockingCall;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;
import org.dhatim.fastexcel.Range;
import org.dhatim.fastexcel.StyleSetter;

/**
 * 导出任务：按模式将传感器数据写入Excel文件
 */
public final class ExportTask {
    /**
     * Supplies the repository, the localized strings and the per-sensor header row that both
     * layouts rely on.
     */
    public final SheetExporter exporter;
    public final List<Sensor> sensors;
    /**
     * May be null; every progress report checks for that first.
     */
    public final ExportListener progressCallback;
    /**
     * Zero or below means no limit, because both layouts replace such values with
     * Integer.MAX_VALUE before use.
     */
    public final int maxRowsPerSheet;
    /**
     * 0 selects the per-sensor layout; every other value falls through to the linked batch layout.
     */
    public final int mode;

    public ExportTask(SheetExporter exporter, ArrayList<Sensor> sensors, ExportListener progressCallback, int maxRowsPerSheet, int mode) {
        this.exporter = exporter;
        this.sensors = sensors;
        this.progressCallback = progressCallback;
        this.maxRowsPerSheet = maxRowsPerSheet;
        this.mode = mode;
    }

    public final void writeExcel(File tempFile) throws Exception {
        switch (mode) {
            case 0:
                Log.d("MultiSheetExport", "[exportSingleMode] 开始导出，传感器=" + this.sensors.size());
                // iL is one row budget shared by all sensors and is not reset per sheet. With a
                // limit of 100 and sensors holding 60 and 70 points, the first sheet gets 60 rows
                // and the second 40, and any later sensor is skipped by the break.
                int iL = this.maxRowsPerSheet > 0 ? this.maxRowsPerSheet : Integer.MAX_VALUE;
                try (FileOutputStream os = new FileOutputStream(tempFile);
                     Workbook wb = new Workbook(os, "SensorData", "1.0")) {
                    int totalSensors = 0;
                    for (Sensor sensor : this.sensors) {
                        if (iL <= 0) break;

                        totalSensors++;
                        if (this.progressCallback != null) {
                            // Progress spans 0 to 90 by sensors started and is counted before the
                            // sensor's data loads, so the second of three sensors reports 2*90/3 =
                            // 60. The counter also advances for sensors that end up with no sheet.
                            int p = (totalSensors * 90) / this.sensors.size();
                            String name = "导出传感器: " + sensor.getName();
                            this.progressCallback.onExportProgress(p, name);
                        }

                        DaoHolder dataPointRepository = this.exporter.repository;
                        String sensorId = sensor.getSensorId();
                        PointsBySensorCallable callable = new PointsBySensorCallable(dataPointRepository, sensorId, 0);
                        BlockingCall cb = new BlockingCall(1, callable);
                        // This sensor's points are fetched through PointsBySensorCallable and read
                        // back with get(); a null or empty result creates no sheet for the sensor
                        // and leaves the budget untouched.
                        List<DataPoint> points = (List<DataPoint>) cb.get();
                        if (points != null && !points.isEmpty()) {
                            // Rows follow the order that ComparatorHelper(1) gives, so when the
                            // budget cuts a list short, the tail of that order is the part that is
                            // dropped.
                            Collections.sort(points, new ComparatorHelper(1));
                            int rowsToExport = Math.min(points.size(), iL);
                            String workpieceName = SheetExporter.getExportSheetName(sensor);
                            // Excel does not accept the characters : \ / * ? [ ] in sheet names,
                            // so each one becomes an underscore; a null or empty name becomes
                            // Sheet1.
                            String safeWorkpieceName = (workpieceName == null || workpieceName.isEmpty()) ? "Sheet1" : workpieceName.replaceAll("[:\\\\/*?\\[\\]]", "_");
                            // 工作表名称最长31个字符
                            if (safeWorkpieceName.length() > 31) {
                                safeWorkpieceName = safeWorkpieceName.substring(0, 31);
                            }

                            Worksheet sheet = wb.newWorksheet(safeWorkpieceName);
                            // Row 0 holds the twelve titles from writeHeaderRow, so the column
                            // indexes written below must stay in the same order as that header.
                            this.exporter.writeHeaderRow(sheet);
                            Locale locale = Locale.getDefault();
                            // Times get millisecond precision and are formatted in the device's
                            // default locale and time zone.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
                            String sensorName = SheetExporter.getExportSheetName(sensor);
                            for (int i = 0; i < rowsToExport; i++) {
                                DataPoint point = (DataPoint) points.get(i);
                                // The header occupies row 0, so point i lands on row i+1.
                                int currentRow = i + 1;
                                sheet.value(currentRow, 0, point.getSequenceNumber());
                                long timestamp = point.getTimestamp();
                                String formattedTime = dateFormat.format(new Date(timestamp));
                                sheet.value(currentRow, 1, formattedTime);
                                sheet.value(currentRow, 2, point.getSensorId());
                                sheet.value(currentRow, 3, sensorName);
                                double value = point.getValue();
                                sheet.value(currentRow, 4, value);
                                sheet.value(currentRow, 5, point.getStandardSize());
                                sheet.value(currentRow, 6, point.getDeviation());
                                sheet.value(currentRow, 7, point.getUpperBound());
                                sheet.value(currentRow, 8, point.getLowerBound());
                                Double upperBound = point.getUpperBound();
                                Double lowerBound = point.getLowerBound();
                                String status;
                                // The upper bound is checked first, so a value outside both bounds
                                // is reported as above upper. A null bound is never compared, so a
                                // point with no bounds is always normal. For example, value 10.5
                                // with upper 10.0 and lower 9.0 is above upper.
                                if (upperBound != null && value > upperBound) {
                                    status = this.exporter.getString2(R.string.export_status_above_upper);
                                } else if (lowerBound != null && value < lowerBound) {
                                    status = this.exporter.getString2(R.string.export_status_below_lower);
                                } else {
                                    status = this.exporter.getString2(R.string.export_status_normal);
                                }
                                sheet.value(currentRow, 9, status);
                                String mode = point.getMode();
                                // Only the exact text manual maps to the manual label; null or any
                                // other mode value shows as auto.
                                int resId = "manual".equals(mode) ? R.string.mode_manual : R.string.mode_auto;
                                String modeText = this.exporter.getString2(resId);
                                sheet.value(currentRow, 10, modeText);
                                String operator = point.getOperator();
                                // A missing operator is written as empty text, so the cell still
                                // exists.
                                if (operator == null) operator = "";
                                sheet.value(currentRow, 11, operator);
                            }

                            // Widths are set only on sheets that were actually created, after all
                            // their rows are written.
                            sheet.width(0, 8.0);
                            sheet.width(1, 20.0);
                            sheet.width(2, 15.0);
                            sheet.width(3, 15.0);
                            sheet.width(4, 12.0);
                            sheet.width(5, 12.0);
                            sheet.width(6, 12.0);
                            sheet.width(7, 12.0);
                            sheet.width(8, 12.0);
                            sheet.width(9, 10.0);
                            sheet.width(10, 10.0);
                            sheet.width(11, 15.0);
                            // Rows written are deducted from the shared budget; once it reaches 0,
                            // the check at the top of the loop stops before the next sensor.
                            iL -= rowsToExport;
                        }
                    }
                }
                break;
            default:
                // For the linked layout, distinct batch ids are fetched first. If there are none,
                // an Exception carrying the export_error_no_history text is thrown before the
                // output file is opened.
                DaoHolder dpr = this.exporter.repository;

                DistinctIdsCallable callable = new DistinctIdsCallable(dpr, 1);
                BlockingCall cb = new BlockingCall(1, callable);
                List<Long> batchIds = (List<Long>) cb.get();
                if (batchIds == null || batchIds.isEmpty()) {
                    String errorMsg = this.exporter.getString2(R.string.export_error_no_history);
                    throw new Exception(errorMsg);
                } else {
                    // The returned id order is reversed and then cut to maxRows batches, since
                    // each sheet row is one batch. A limit of 500 with 800 ids keeps the first 500
                    // ids after reversal.
                    Collections.reverse(batchIds);
                    int maxRows = maxRowsPerSheet > 0 ? maxRowsPerSheet : Integer.MAX_VALUE;
                    int totalBatches = Math.min(batchIds.size(), maxRows);
                    // This copy fixes the column order: sensor k (0-based) sits in column k+2,
                    // both in the header and in every data row.
                    ArrayList<Sensor> sortedSensors = new ArrayList<>(this.sensors);
                    try (FileOutputStream os = new FileOutputStream(tempFile);
                         Workbook wb = new Workbook(os, "SensorData", "1.0")) {
                        Worksheet sheet = wb.newWorksheet(exporter.getString2(R.string.export_sheet_linked));
                        sheet.value(0, 0, exporter.getString2(R.string.export_col_index));
                        sheet.value(0, 1, exporter.getString2(R.string.export_col_time));
                        int col = 2;
                        for (Sensor sensor : sortedSensors) {
                            sheet.value(0, col++, SheetExporter.getExportSheetName(sensor));
                        }
                        // After the loop, col is the index of the operator column; with 3 sensors
                        // it is 5, and the bold loop covers columns 0 through 5 inclusive.
                        sheet.value(0, col, exporter.getString2(R.string.operator));
                        for (int i = 0; i <= col; i++) {
                            StyleSetter setter = sheet.range(0, i, 0, i).style();
                            setter.bold();
                            setter.set();
                        }
                        Locale locale = Locale.getDefault();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
                        List<Long> batchIdsToProcess = batchIds.subList(0, totalBatches);
                        // All points for the selected batches are loaded in one call and then
                        // grouped by batch id, keeping each batch's returned order. A null result
                        // leaves every batch row empty.
                        BatchPointsCallable callable2 = new BatchPointsCallable(dpr, new ArrayList(batchIdsToProcess), 0);
                        BlockingCall cb2 = new BlockingCall(1, callable2);
                        List<DataPoint> allPoints = (List<DataPoint>) cb2.get();
                        Map<Long, List<DataPoint>> pointsByBatchId = new HashMap<>();
                        if (allPoints != null) {
                            for (DataPoint point : allPoints) {
                                List<DataPoint> pointsInBatch = pointsByBatchId.get(point.getBatchId());
                                if (pointsInBatch == null) {
                                    pointsInBatch = new ArrayList<>();
                                    pointsByBatchId.put(point.getBatchId(), pointsInBatch);
                                }
                                pointsInBatch.add(point);
                            }
                        }

                        for (int i = 0; i < totalBatches; i++) {
                            Long batchId = (Long) batchIds.get(i);
                            List<DataPoint> batchPoints = pointsByBatchId.get(batchId);
                            if (batchPoints != null && !batchPoints.isEmpty()) {
                                // The row number follows the batch position rather than a count of
                                // rows written, so a batch with no points leaves a blank row
                                // instead of shifting later batches up.
                                int rowNum = i + 1;
                                // The index and time cells are taken from the first point in the
                                // batch.
                                sheet.value(rowNum, 0, batchPoints.get(0).getBatchSequenceNumber());
                                long timestamp = batchPoints.get(0).getBatchTimestamp();
                                String dateStr = dateFormat.format(new Date(timestamp));
                                sheet.value(rowNum, 1, dateStr);
                                // Points are keyed by sensor id, so if a batch holds two points
                                // for one sensor, the later one in list order wins.
                                Map<String, DataPoint> pointsByWorkpiece = new HashMap<>();
                                for (DataPoint point : batchPoints) {
                                    pointsByWorkpiece.put(point.getSensorId(), point);
                                }

                                int colIdx = 2;
                                for (Sensor sensor : sortedSensors) {
                                    DataPoint point = (DataPoint) pointsByWorkpiece.get(sensor.getSensorId());
                                    if (point != null) {
                                        double value = point.getValue();
                                        sheet.value(rowNum, colIdx++, value);
                                    } else {
                                        // A sensor with no point in this batch gets "-", which
                                        // keeps the columns aligned with the header.
                                        sheet.value(rowNum, colIdx++, "-");
                                    }
                                }

                                // The operator cell holds whatever AtResponseParser.joinOperators
                                // builds from every point in the batch.
                                String operatorNames = AtResponseParser.joinOperators(batchPoints);
                                sheet.value(rowNum, colIdx++, operatorNames);
                                // Progress is reported on every 100th row within a 10 to 90 band.
                                // With 500 batches, row 100 (i = 99) gives 10 + 7920/500 = 25.
                                // Rows of empty batches report nothing.
                                if (rowNum % 100 == 0 && this.progressCallback != null) {
                                    int p = 10 + (i * 80) / totalBatches;
                                    String name = "处理批次: " + rowNum + "/" + totalBatches;
                                    this.progressCallback.onExportProgress(p, name);
                                }
                            }
                        }

                        sheet.width(0, 8.0);
                        sheet.width(1, 20.0);
                        // The range runs up to col inclusive, so the operator column gets the same
                        // width as the sensor columns.
                        for (int i = 2; i <= col; i++) {
                            sheet.width(i, 15.0);
                        }
                    }
                    break;
                }
        }
    }
}
