/*
 * Tests the data layer on a fresh in-memory Room database, built before each test and closed after
 * it. Data points go through DaoHolder and sensors through SensorRepository. Each test calls the
 * app's DAO callables and runnables directly, with call() or run(), and checks their results.
 * point() derives every field from the sequence number, so each expected value can be worked out
 * by hand. The last test subscribes to the live sensor flow and waits for each emission.
 */
package app.acquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import androidx.room.Room;

import app.data.dao.DataPointDao;

import com.fennodex.sensordata.data.database.AppDatabase;
import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;

import io.reactivex.rxjava3.subscribers.TestSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sensors, data points, history pages, deletes, sequence numbers and the live sensor flow on a Room database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until SensorDataApplication is in the build
public class DataLayerTest {
    private AppDatabase db;
    private DaoHolder holder;
    private SensorRepository sensors;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        // The callables run on the test thread, which Robolectric treats as the main thread, and
        // Room would reject those queries without this flag.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build();
        holder = new DaoHolder(db.getDataPointDao());
        sensors = new SensorRepository(db.getSensorDao());
    }

    @After
    public void close() {
        db.close();
    }

    private static Sensor sensor(String id, String name) {
        Sensor s = new Sensor();
        s.setSensorId(id);
        s.setName(name);
        return s;
    }

    private static DataPoint point(String sensorId, int seq, long batchId, int batchSeq) {
        DataPoint p = new DataPoint();
        p.sensorId = sensorId;
        p.sequenceNumber = seq;
        p.batchId = batchId;
        p.batchSequenceNumber = batchSeq;
        // A sequence number of 4 gives a timestamp of 4000 ms, the cutoff that the range test
        // uses.
        p.timestamp = seq * 1000L;
        p.value = seq + 0.5;
        p.operator = "op" + seq;
        return p;
    }

    private void store(DataPoint... points) {
        // Every point is written through the same batch-insert callable (kind 1), as one list.
        new BatchPointsCallable(holder, new ArrayList(Arrays.asList(points)), 1).call();
    }

    @Test
    public void storesSensorsAndDataPoints() {
        new SensorWriteCallable(sensors, sensor("S1", "first"), 2).call();
        // Insert-ignore keeps the stored row; update rewrites it.
        assertEquals(-1L, new SensorWriteCallable(sensors, sensor("S1", "ignored"), 1).call());
        assertEquals("first", ((Sensor) new SensorLookupCallable(sensors, "S1", 0).call()).getName());
        assertEquals(1, new SensorWriteCallable(sensors, sensor("S1", "renamed"), 0).call());
        assertEquals("renamed", ((Sensor) new SensorLookupCallable(sensors, "S1", 1).call()).getName());
        // For an unknown id, lookup kind 1 yields null, while kind 0 throws
        // NoSuchElementException.
        assertNull(new SensorLookupCallable(sensors, "S9", 1).call());
        assertThrows(NoSuchElementException.class, () -> new SensorLookupCallable(sensors, "S9", 0).call());

        store(point("S1", 1, 7, 1));
        List<DataPoint> stored = (List<DataPoint>) new PointsBySensorCallable(holder, "S1", 0).call();
        assertEquals(1, stored.size());
        assertEquals("op1", stored.get(0).operator);
        assertEquals(1.5, stored.get(0).value, 0);
        assertEquals(1, ((List) new PointsByBatchCallable(holder, 7).call()).size());
    }

    @Test
    public void pagesAndCountsHistory() {
        // Sensor A gets sequence numbers 1 to 5 across batches 1, 1, 2, 2 and 3. Sensor B gets one
        // point, in batch 3.
        store(point("A", 1, 1, 1), point("A", 2, 1, 1), point("A", 3, 2, 2), point("A", 4, 2, 2),
                point("A", 5, 3, 3), point("B", 1, 3, 3));
        // Keyset page: sequence numbers below the cursor, newest first.
        assertEquals(Arrays.asList(3, 2), seqs(new DataPointPageQuery(holder, "A", 4, 2, 0).call()));
        // From cursor 2 only sequence 1 is left, so the page comes back shorter than its size.
        assertEquals(Arrays.asList(1), seqs(new DataPointPageQuery(holder, "A", 2, 2, 0).call()));
        // Offset page: position fills LIMIT, pageSize fills OFFSET.
        assertEquals(Arrays.asList(4, 3), seqs(new DataPointPageQuery(holder, "A", 2, 1, 1).call()));
        // The three batches come back as 2, then 1, newest first.
        assertEquals(Arrays.asList(2L, 1L), new BatchIdQuery(holder, 3, 5).call());
        // Count kind 0 covers both sensors, giving 5 + 1 = 6 points.
        assertEquals(6, new SensorQueryCallable(0, db.getDataPointDao()).call());
        // Kind 1 of this callable counts sensor A's points, while kind 0 lists them.
        assertEquals(5, new PointsBySensorCallable(holder, "A", 1).call());
    }

    private static List<Integer> seqs(Object points) {
        List<Integer> out = new ArrayList<>();
        for (Object p : (List) points) {
            out.add(((DataPoint) p).sequenceNumber);
        }
        return out;
    }

    @Test
    public void deletesByIdBatchRangeAndAll() {
        store(point("A", 1, 1, 1), point("A", 2, 2, 2), point("A", 3, 2, 2), point("A", 4, 3, 3));
        long firstId = ((List<DataPoint>) new PointsByBatchCallable(holder, 1).call()).get(0).id;
        new DeleteByIdRunnable(holder, firstId, 0).run();
        // Kind 1 treats 2 as a batch id and removes sequences 2 and 3, which leaves only sequence
        // 4.
        new DeleteByIdRunnable(holder, 2, 1).run();
        assertEquals(Arrays.asList(4), seqs(new PointsBySensorCallable(holder, "A", 0).call()));
        store(point("A", 5, 4, 4));
        // The points left have timestamps 4000 and 5000, and the cutoff of 4000 is expected to
        // give 1.
        assertEquals(1, new CountByRange(holder, 4000).call());
        assertEquals(1, new SensorQueryCallable(1, db.getDataPointDao()).call());
        store(point("B", 6, 5, 5));
        // Clear kind 0 empties the table, so the total count falls to 0.
        new ClearTask(0, holder).run();
        assertEquals(0, new SensorQueryCallable(0, db.getDataPointDao()).call());
    }

    @Test
    public void sequenceNumbersContinueFromTheDatabase() {
        // The next numbers should continue from the stored sequence 41 and batch number 9.
        store(point("A", 41, 1, 9));
        SequenceRepository sequences = new SequenceRepository(db.getDataPointDao());
        assertEquals(42, sequences.nextSequence("A"));
        assertEquals(43, sequences.nextSequence("A"));
        // A sensor with no stored points starts at 1.
        assertEquals(1, sequences.nextSequence("B"));
        assertEquals(10, sequences.nextBatchNumber());
        store(point("A", 50, 2, 20));
        // Rows stored after the first read are seen only once reset() reads the database again: 50
        // becomes 51 and 20 becomes 21.
        sequences.reset();
        assertEquals(51, sequences.nextSequence("A"));
        assertEquals(21, sequences.nextBatchNumber());
    }

    @Test
    public void sensorFlowEmitsOnSubscribeAndOnChange() {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        sensors.observeSensors().subscribe(subscriber);
        // The flow emits the current list, here empty, as soon as it is subscribed, before any
        // write.
        subscriber.awaitCount(1);
        assertEquals(0, ((List) subscriber.values().get(0)).size());
        new SensorWriteCallable(sensors, sensor("S1", "first"), 2).call();
        subscriber.awaitCount(2);
        assertEquals("first", ((Sensor) ((List) subscriber.values().get(1)).get(0)).getName());
        // Cancelling before close() makes QueryFlow drop any later invalidations.
        subscriber.cancel();
    }
}
