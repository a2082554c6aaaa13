/*
 * Runs one sensor's query-and-store on a worker thread and then counts down a shared latch. The
 * countdown sits in a finally block, so a waiting caller is released even if queryAndStore throws;
 * the exception itself still leaves run.
 */
package app.acquisition2;

import com.fennodex.sensordata.domain.model.StorageMode;

import java.util.concurrent.CountDownLatch;

/**
 * 单传感器保存任务
 */
public final class SensorSaveTask implements Runnable {
    public final BatchAcquisition acquisition;
    public final String sensorId;
    public final StorageMode storageMode;
    public final CountDownLatch latch;

    public SensorSaveTask(BatchAcquisition acquisition, String sensorId, CountDownLatch latch) {
        this.acquisition = acquisition;
        this.sensorId = sensorId;
        // No constructor sets a mode, so storageMode is always null and queryAndStore always
        // receives null.
        this.storageMode = null;
        this.latch = latch;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String sensorId = this.sensorId;
        StorageMode storageMode = this.storageMode;
        CountDownLatch latch = this.latch;
        BatchAcquisition batchAcquisition = this.acquisition;
        try {
            batchAcquisition.queryAndStore(sensorId, storageMode);
        } finally {
            latch.countDown();
        }
    }
}
