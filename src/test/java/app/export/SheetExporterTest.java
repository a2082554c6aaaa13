package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.room.Room;

import app.acquisition.BatchPointsCallable;
import app.acquisition.DaoHolder;
import app.acquisition.SensorRepository;
import app.acquisition.SensorWriteCallable;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.AcquisitionMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/** The Excel export: the .xlsx saved under Download, read back; a failed export leaves no entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until SensorDataApplication is in the build
public class SheetExporterTest {
    private Context context;
    private AppDatabase db;
    private SheetExporter exporter;
    private ShadowContentResolver resolver;
    private final List<String> events = new ArrayList<>();

    private final ExportListener listener = new ExportListener() {
        @Override
        public void onExportProgress(int progress, String stage) {
        }

        @Override
        public void onExportResult(String displayPath) {
            events.add("saved " + displayPath);
        }

        @Override
        public void onExportError(String errorMessage) {
            events.add("failed " + errorMessage);
        }
    };

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        exporter = new SheetExporter(context, new DaoHolder(db.getDataPointDao()), new SensorRepository(db.getSensorDao()));
        resolver = shadowOf(context.getContentResolver());
    }

    @After
    public void close() {
        db.close();
    }

    private DataPoint point(int seq, double value) {
        DataPoint p = new DataPoint();
        p.sensorId = "S1";
        p.sequenceNumber = seq;
        p.timestamp = seq * 1000L;
        p.value = value;
        p.standardSize = 10.0;
        p.upperBound = 10.5;
        p.lowerBound = 9.5;
        p.mode = "manual";
        p.operator = "ann";
        return p;
    }

    private ExportResult export(AcquisitionMode mode) throws Exception {
        return (ExportResult) exporter.exportAll(listener, mode, 100000).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void exportWritesOneSheetPerSensorUnderDownload() throws Exception {
        Sensor sensor = new Sensor();
        sensor.setSensorId("S1");
        sensor.setWorkpieceName("Shaft");
        new SensorWriteCallable(new SensorRepository(db.getSensorDao()), sensor, 2).call();
        new BatchPointsCallable(new DaoHolder(db.getDataPointDao()),
                new ArrayList(Arrays.asList(point(2, 10.7), point(1, 10.1))), 1).call();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Files.getContentUri("external_primary") + "/1"), file);

        ExportResult result = export(AcquisitionMode.SINGLE);

        assertTrue(result.success);
        assertEquals("Download/com.fennodex.sensordata/" + result.fileName, result.displayPath);
        assertEquals(file.size(), result.fileSize);
        assertEquals(Arrays.asList("saved " + result.displayPath), events);
        ContentValues entry = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Download/com.fennodex.sensordata", entry.getAsString("relative_path"));
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger("is_pending"));
        try (ReadableWorkbook workbook = new ReadableWorkbook(new ByteArrayInputStream(file.toByteArray()))) {
            assertEquals("Shaft", workbook.getFirstSheet().getName());
            List<Row> rows = workbook.getFirstSheet().read();
            assertEquals(3, rows.size());
            assertEquals("No.", rows.get(0).getCellText(0));
            assertEquals("Operator", rows.get(0).getCellText(11));
            // Oldest first; the second reading lies above the upper limit.
            assertEquals(Arrays.asList("1", "S1", "Shaft", "10.1", "Normal", "Manual", "ann"), cells(rows.get(1)));
            assertEquals(Arrays.asList("2", "S1", "Shaft", "10.7", "Above upper limit", "Manual", "ann"), cells(rows.get(2)));
        }
    }

    private static List<String> cells(Row row) {
        return Arrays.asList(row.getCellText(0), row.getCellText(2), row.getCellText(3), row.getCellText(4),
                row.getCellText(9), row.getCellText(10), row.getCellText(11));
    }

    @Test
    public void failedExportDeletesItsEntryAndReportsTheError() throws Exception {
        // Linked mode with no batch in the database fails after the entry was reserved.
        ExportResult result = export(AcquisitionMode.LINKED);

        assertFalse(result.success);
        Uri reserved = Uri.parse(MediaStore.Files.getContentUri("external_primary") + "/1");
        assertEquals(Arrays.asList(reserved), resolver.getDeletedUris());
        assertEquals(Arrays.asList("failed " + result.errorMessage), events);
    }
}
