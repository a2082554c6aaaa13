/*
 * Supplies the starting value of a counter in SequenceRepository and serves as the computeIfAbsent
 * mapping function, so it runs only when a key has no counter yet. The sensor kind reads the
 * largest stored sequence for that key, while the batch kind ignores the key and reads the largest
 * batch number. A null result or any exception yields 0, so the first increment afterwards returns
 * 1.
 */
package app.acquisition;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * SequenceLoader —— 为 {@link SequenceRepository} 的计数器加载初始值。
 *
 * <ul>
 *   <li>KIND_SENSOR：读取指定传感器在数据库中的最大序号；</li>
 *   <li>其他 kind：读取数据库中的最大批次序号。</li>
 * </ul>
 *
 * <p>查询结果为空时从 0 开始；查询失败时记录错误并从 0 开始。
 *
 * @see SequenceRepository#nextSequence(String)
 * @see SequenceRepository#nextBatchNumber()
 */
public final class SequenceLoader implements Function<String, AtomicInteger> {

    // ----------------------------------------------------------------
    // Kind：区分 SENSOR / BATCH 两类计数键的加载语义
    // ----------------------------------------------------------------
    public static final int KIND_SENSOR = 0;
    public static final int KIND_BATCH = 1;

    public final int kind;
    public final SequenceRepository repository;

    /**
     * @param repository 外部 Repository 实例
     * @param kind       KIND_SENSOR / KIND_BATCH 之一
     */
    public SequenceLoader(SequenceRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public AtomicInteger apply(String key) {
        // Every kind other than KIND_SENSOR, not just KIND_BATCH, takes the batch path.
        if (kind != KIND_SENSOR) {
            return loadBatch(key);
        }
        return loadSensor(key);
    }

    // ================================================================
    // 各 kind 的加载逻辑
    // ================================================================
    private AtomicInteger loadSensor(String key) {
        try {
            Integer maxSeq = repository.dao.maxSequenceNumberForSensor(key);
            // Example: a stored maximum of 41 starts the counter at 41, so the next nextSequence
            // call returns 42.
            return new AtomicInteger(maxSeq != null ? maxSeq : 0);
        } catch (Exception e) {
            Log.e("SequenceRepository", "\u52a0\u8f7d\u8bbe\u5907\u5e8f\u53f7\u5931\u8d25: " + key, e);
            return new AtomicInteger(0);
        }
    }

    private AtomicInteger loadBatch(String key) {
        try {
            // The key argument is unused here because the batch number is shared across all
            // sensors.
            Integer maxSeq = repository.dao.maxBatchSequenceNumber();
            Log.d("SequenceRepository", "\u6279\u6b21\u5e8f\u53f7\u4ece\u6570\u636e\u5e93\u52a0\u8f7d, MAX=" + maxSeq);
            return new AtomicInteger(maxSeq != null ? maxSeq : 0);
        } catch (Exception e) {
            Log.e("SequenceRepository", "\u52a0\u8f7d\u6279\u6b21\u5e8f\u53f7\u5931\u8d25", e);
            return new AtomicInteger(0);
        }
    }
}
