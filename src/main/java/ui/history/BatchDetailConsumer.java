/*
 * Continues a chain that loads batch details one page at a time for HistoryFragment. Kind 0, the
 * success path, turns one batch's data points into a BatchHistoryItem and appends it. Kind 1, the
 * failure path, logs the batch id. Both then call fragment.loadBatchDetails with page + 1, so one
 * failed batch does not stop the remaining ones.
 */
package ui.history;

import android.util.Log;

import com.fennodex.sensordata.data.database.entity.DataPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.sensor.callbacks.BatchHistoryItem;

import io.reactivex.rxjava3.functions.Consumer;

public final class BatchDetailConsumer implements Consumer {

    public final int kind;
    public final HistoryFragment fragment;
    public final long batchId;
    public final List records;
    public final int page;
    public final List accumulator;

    /**
     * Failure constructor, kind 1. Its two list parameters arrive in the order records,
     * accumulator and are passed on to loadBatchDetails in that same order.
     */
    public BatchDetailConsumer(HistoryFragment fragment, long batchId, List records, int page, List accumulator) {
        kind = 1;
        this.fragment = fragment;
        this.batchId = batchId;
        this.records = records;
        this.page = page;
        this.accumulator = accumulator;
    }

    /**
     * Success constructor, kind 0. loadBatchDetails later receives accumulator first and records,
     * the list that gains the new item, last.
     */
    public BatchDetailConsumer(HistoryFragment fragment, List records, long batchId, List accumulator, int page) {
        kind = 0;
        this.fragment = fragment;
        this.records = records;
        this.batchId = batchId;
        this.accumulator = accumulator;
        this.page = page;
    }

    @Override
    public void accept(Object _o) {
        switch (kind) {
            case 0:
                List dataPoints = (List) _o;
                if (dataPoints != null) {
                    if (!dataPoints.isEmpty()) {
                        // The item's timestamp and batch sequence number are taken from the first
                        // data point only.
                        long timestamp = ((DataPoint) dataPoints.get(0)).getTimestamp();
                        int batchSeq = ((DataPoint) dataPoints.get(0)).getBatchSequenceNumber();
                        Map dataPointMap = new HashMap<>();
                        Iterator it = dataPoints.iterator();
                        while (it.hasNext()) {
                            DataPoint dp = (DataPoint) it.next();
                            // Points are keyed by sensor id, so when two points share a sensor the
                            // later one replaces the earlier.
                            dataPointMap.put(dp.getSensorId(), dp);
                        }
                        BatchHistoryItem batchItem = new BatchHistoryItem();
                        batchItem.batchId = batchId;
                        batchItem.index = batchSeq;
                        batchItem.timestamp = timestamp;
                        batchItem.operators = dataPointMap;
                        records.add(batchItem);
                    }
                }
                // A null or empty result adds no item but still moves on to page + 1.
                fragment.loadBatchDetails(accumulator, page + 1, records);
                break;
            default:
                Throwable e = (Throwable) _o;
                Log.e("HistoryF", "加载批次详情失败: " + batchId, e);
                int nextPage = page + 1;
                fragment.loadBatchDetails(records, nextPage, accumulator);
                break;
        }
    }
}
