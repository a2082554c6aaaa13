/*
 * Hands out per-sensor sequence numbers and a global batch number from one shared map of counters,
 * loading each counter's start value lazily from DataPointDao through SequenceLoader.
 */
package app.acquisition;

import android.util.Log;

import app.data.dao.DataPointDao;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * 序列号从数据库加载当前最大值后在本地递增，按传感器分别计数；
 * 另有一个跨传感器共用的批次序号计数器。
 */
public final class SequenceRepository {

    /**
     * 每个传感器的当前序列号计数器，以及批次序号计数器。
     * AtomicInteger 是线程安全的。
     *
     * sensorId → currentSeqNo
     */
    public final ConcurrentHashMap<String, AtomicInteger> counters = new ConcurrentHashMap<String, AtomicInteger>();

    /**
     * 批次序号计数器的键。
     * 批次序号是全局的（跨传感器），记录数据是在第几轮采集中收集到的。
     */
    private static final String BATCH_COUNTER_KEY = "__BATCH__";

    public final DataPointDao dao;

    public SequenceRepository(DataPointDao dao) {
        this.dao = dao;
    }

    /**
     * 为指定传感器生成下一个序列号。
     *
     * @param sensorId 传感器 ID
     * @return 递增后的序列号
     */
    public int nextSequence(String sensorId) {
        // computeIfAbsent on ConcurrentHashMap runs the loader at most once per key, even under
        // concurrent calls; a sensorId equal to the batch key would share the batch counter.
        AtomicInteger counter = counters.computeIfAbsent(sensorId, new SequenceLoader(this, SequenceLoader.KIND_SENSOR));
        return counter.incrementAndGet();
    }

    /**
     * 重置所有计数器（包括批次序号计数器）。
     */
    public void reset() {
        // After clearing, the next call for each key reloads its start value from the database
        // instead of restarting at 1.
        counters.clear();
        Log.d("SequenceRepository", "所有序列号计数器已重置");
    }

    /**
     * 获取下一个批次采集序号（全局递增）。
     *
     * <p>批次序号记录数据在第几轮采集中收集到的。
     *
     * @return 递增后的批次采集序号
     */
    public int nextBatchNumber() {
        AtomicInteger counter = counters.computeIfAbsent(BATCH_COUNTER_KEY,
                new SequenceLoader(this, SequenceLoader.KIND_BATCH));
        return counter.incrementAndGet();
    }

    /** nextBatchNumber and nextSequence under the names BatchAcquisition calls. */
    public int nextBatchSequence() {
        return nextBatchNumber();
    }

    public int nextSequenceNumber(String sensorId) {
        return nextSequence(sensorId);
    }
}
