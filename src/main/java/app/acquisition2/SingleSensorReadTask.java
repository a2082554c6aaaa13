/*
 * Reads one sensor in manual storage mode on a worker thread. It copies the buffered result into a
 * shared map, or records the error text in a shared list, and then counts down the latch. Many
 * tasks write to the same collections, so the constructor takes the results as a
 * ConcurrentHashMap.
 */
package app.acquisition2;

import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 手动读取单个传感器，并记录读取结果或错误
 */
public final class SingleSensorReadTask implements Runnable {
    public final BatchAcquisition    acquisition;
    public final String              sensorId;
    public final Map                 results;
    public final List                errors;
    public final CountDownLatch      latch;

    public SingleSensorReadTask(BatchAcquisition acquisition, String sensorId,
                                ConcurrentHashMap results,
                                List errors,
                                CountDownLatch latch) {
        this.acquisition = acquisition;
        this.sensorId = sensorId;
        this.results = results;
        this.errors = errors;
        this.latch = latch;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String sensorId = this.sensorId;
        Map map = this.results;
        List list = this.errors;
        CountDownLatch countDownLatch = this.latch;
        BatchAcquisition batchAcquisition = this.acquisition;
        try {
            batchAcquisition.queryAndStore(sensorId, StorageMode.MANUAL);
            // The result is read back from batchBuffer after queryAndStore returns. If there is no
            // entry for the id, ConcurrentHashMap.put rejects the null value and the id is
            // recorded in errors instead.
            map.put(sensorId, (SensorData) batchAcquisition.batchBuffer.get(sensorId));
        } catch (Exception e) {
            list.add(sensorId + ": " + e.getMessage());
        } finally {
            countDownLatch.countDown();
        }
    }
}
