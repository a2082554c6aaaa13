/*
 * Logs how many data points a batch save produced, tagged with the batch id given at construction.
 * The value must be a List, or the cast throws.
 */
package app.acquisition2;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * 批量保存完成日志
 */
public final class BatchSaveLogger implements Consumer {
    public final long batchId;

    public BatchSaveLogger(long batchId) {
        this.batchId = batchId;
    }

    @Override
    public final void accept(Object value) {
        List list = (List) value;
        Log.d("DataCollectionService", "批量保存成功 - batchId: " + batchId + ", 数据: " + list.size() + " 条");
    }
}
