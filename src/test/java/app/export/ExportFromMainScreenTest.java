/*
 * Seeds the database through the app's own callables on the io scheduler and points the MediaStore
 * URI the export will write to at an in-memory stream. It then taps the history tab's export
 * control and idles the looper until the result sheet appears. The checks cover the sheet's file
 * name and path, the relative_path of the MediaStore insert, and the workbook as parsed back by
 * fastexcel, and the test ends by closing the sheet.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.ViewModelProvider;

import app.acquisition.BatchPointsCallable;
import app.acquisition.SensorWriteCallable;
import app.ui2.ExportResultSheet;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.fennodex.sensordata.ui.main.MainViewModel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Export from the history tab's toolbar: the .xlsx lands under Download, the result sheet names it. */
@RunWith(RobolectricTestRunner.class)
public class ExportFromMainScreenTest {
    /**
     * Builds one point for sensor S1 with timestamp 1000 × seq. Its limits are 9.5 and 10.5 around
     * a standard size of 10.0, so 10.1 lies inside them and 10.7 lies above the upper limit.
     */
    private static DataPoint reading(int seq, double value) {
        DataPoint p = new DataPoint();
        p.sensorId = "S1";
        p.sequenceNumber = seq;
        p.timestamp = 1000L * seq;
        p.value = value;
        p.standardSize = 10.0;
        p.upperBound = 10.5;
        p.lowerBound = 9.5;
        p.mode = "manual";
        p.operator = "ann";
        return p;
    }

    @Test
    public void exportSavesTheWorkbookAndShowsTheResultSheet() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        Sensor sensor = new Sensor();
        sensor.setSensorId("S1");
        sensor.setWorkpieceName("Shaft");
        Single.fromCallable(() -> {
            // Clears every table first, so the export sees only these two points and one sensor;
            // all of this runs on the io scheduler because Room rejects main-thread queries unless
            // told otherwise.
            viewModel.database.clearAllTables();
            new BatchPointsCallable(viewModel.dataRepository,
                    new ArrayList(Arrays.asList(reading(2, 10.7), reading(1, 10.1))), 1).call();
            // The sensor row supplies the workpiece name "Shaft", which becomes both the sheet
            // name and the workpiece column.
            return new SensorWriteCallable(viewModel.sensorRepository, sensor, 1).call();
        }).subscribeOn(Schedulers.io()).blockingGet();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The test expects the export's insert to return this URI ending in /1; registering the
        // stream there captures every byte the export writes.
        resolver.registerOutputStream(Uri.parse(MediaStore.Files.getContentUri("external_primary") + "/1"), file);

        // The export control stands on the history tab's toolbar alone.
        assertFalse(activity.binding.ivExport.isShown());
        // switchTab(2) opens the tab whose toolbar shows the export control.
        activity.switchTab(2);
        assertTrue(activity.binding.ivExport.isShown());
        activity.binding.ivExport.performClick();
        ExportResultSheet sheet = null;
        // Polls up to 200 rounds of 50 ms app time plus a 10 ms sleep, which gives the export's
        // background work real time to finish before the sheet is looked up by its tag.
        for (int i = 0; i < 200 && sheet == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            sheet = (ExportResultSheet) activity.getSupportFragmentManager().findFragmentByTag("export_result_bottom_sheet");
        }
        // One more idle, so the sheet's dialog is showing before it is asserted.
        ShadowLooper.idleMainLooper();

        assertTrue(sheet.getDialog().isShowing());
        String fileName = sheet.binding.tvFileName.getText().toString();
        assertTrue(fileName.endsWith(".xlsx"));
        // The displayed path is the relative folder followed by the file name shown on the sheet.
        assertEquals("Download/com.fennodex.sensordata/" + fileName, sheet.binding.tvFilePath.getText().toString());
        assertEquals("Download/com.fennodex.sensordata",
                resolver.getInsertStatements().get(0).getContentValues().getAsString("relative_path"));
        try (ReadableWorkbook workbook = new ReadableWorkbook(new ByteArrayInputStream(file.toByteArray()))) {
            assertEquals("Shaft", workbook.getFirstSheet().getName());
            List<Row> rows = workbook.getFirstSheet().read();
            // A header row plus one row for each of the two points.
            assertEquals(3, rows.size());
            assertEquals("No.", rows.get(0).getCellText(0));
            // The header spans at least 12 columns, with the operator in column 11.
            assertEquals("Operator", rows.get(0).getCellText(11));
            // Oldest first; the second reading lies above the upper limit.
            assertEquals(Arrays.asList("1", "S1", "Shaft", "10.1", "Normal", "Manual", "ann"), cells(rows.get(1)));
            assertEquals(Arrays.asList("2", "S1", "Shaft", "10.7", "Above upper limit", "Manual", "ann"), cells(rows.get(2)));
        }
        // The close button dismisses the sheet.
        sheet.binding.btnClose.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("export_result_bottom_sheet"));
    }

    /**
     * Picks columns 0, 2, 3, 4, 9, 10 and 11. These hold the row number, sensor id, workpiece,
     * value, limit status, mode and operator, in the order the expected lists above use.
     */
    private static List<String> cells(Row row) {
        return Arrays.asList(row.getCellText(0), row.getCellText(2), row.getCellText(3), row.getCellText(4),
                row.getCellText(9), row.getCellText(10), row.getCellText(11));
    }
}
