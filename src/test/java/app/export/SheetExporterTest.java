/*
 * Wires a SheetExporter to an in-memory Room database and to the shadow content resolver, then
 * runs exportAll in linked mode with no batch stored. The test checks three things: the returned
 * result is unsuccessful, the one MediaStore entry the export inserted is deleted, and the
 * listener received only the error callback, carrying the result's own message.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.room.Room;

import app.acquisition.DaoHolder;
import app.acquisition.SensorRepository;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.domain.model.AcquisitionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** A failed export deletes the Download entry it reserved and reports its error. */
@RunWith(RobolectricTestRunner.class)
public class SheetExporterTest {
    private Context context;
    private AppDatabase db;
    private SheetExporter exporter;
    private ShadowContentResolver resolver;
    /**
     * Records the listener callbacks in order, so the test can assert that the error callback
     * fired alone, with no save reported.
     */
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
        // An in-memory database is discarded by close() after each test; main-thread queries are
        // allowed so the exporter's calls need no scheduler.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        exporter = new SheetExporter(context, new DaoHolder(db.getDataPointDao()), new SensorRepository(db.getSensorDao()));
        resolver = shadowOf(context.getContentResolver());
    }

    @After
    public void close() {
        db.close();
    }

    private ExportResult export(AcquisitionMode mode) throws Exception {
        // exportAll returns a future; get() waits at most 20 seconds, so a hung export fails with
        // a timeout instead of blocking the run.
        return (ExportResult) exporter.exportAll(listener, mode, 100000).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void failedExportDeletesItsEntryAndReportsTheError() throws Exception {
        // Linked mode with no batch in the database fails after the entry was reserved.
        ExportResult result = export(AcquisitionMode.LINKED);

        assertFalse(result.success);
        Uri reserved = Uri.parse(MediaStore.Files.getContentUri("external_primary") + "/1");
        // The only deleted URI is the entry ending in /1, which is the one the export had inserted
        // before it failed.
        assertEquals(Arrays.asList(reserved), resolver.getDeletedUris());
        // Exactly one callback arrived, and its message matches the errorMessage the result
        // carries.
        assertEquals(Arrays.asList("failed " + result.errorMessage), events);
    }
}
