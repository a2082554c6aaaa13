/*
 * Base class for acquisition strategies: each incoming packet is counted, decoded to one float,
 * cached as its device's latest reading and pushed into a relay. The relay's output feeds one
 * shared pipeline that the constructor builds. Subclasses supply stop and device-change handling.
 * reset clears the caches, counts and relay state but leaves totalBytes and totalPackets
 * untouched.
 */
package app.acquisition2;

import android.util.Log;

import app.protocol.StreamCallbacks;

import com.fennodex.sensordata.domain.model.SensorData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * 数据采集基类
 * <p>
 * 负责管理数据缓冲区、统计信息、数据流输出
 */
public abstract class DataAcquisition {

    public final AtomicLong  totalBytes   = new AtomicLong(0);
    public final AtomicLong  totalPackets = new AtomicLong(0);
    /**
     * A plain field, not volatile; reset sets it back to false.
     */
    public       boolean     acquiring    = false;

    public final ConcurrentHashMap<String, SensorData> latestData = new ConcurrentHashMap();
    public final PublishSubject                        relay      = PublishSubject.create();
    /**
     * Per-device packet counts, keyed by the id given to onDataReceived and emptied by reset.
     */
    public final ConcurrentHashMap<String, AtomicLong> countsByDevice = new ConcurrentHashMap();
    public final Flowable                              pipeline;

    public DataAcquisition() {
        Flowable upstream = this.relay.toFlowable(BackpressureStrategy.LATEST);
        // 汇总各设备最新数据的共享数据流管道
        this.pipeline = upstream.scan(new HashMap(), new StreamCallbacks(2))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .share();
    }

    public abstract void stop();

    public abstract void onDevicesChanged(List<String> list);

    /**
     * Returns the pipeline built once in the constructor, so every caller shares the same stream.
     */
    public Flowable getPipeline() {
        return this.pipeline;
    }

    /**
     * The totals are atomics and each device's counter is created once through computeIfAbsent, so
     * concurrent packets from one device do not lose counts. Example: two 6-byte packets from one
     * device give totalBytes 12, totalPackets 2 and a device count of 2.
     */
    public final void recordStats(String mac, byte[] bytes) {
        long length = bytes.length;
        this.totalBytes.addAndGet(length);
        this.totalPackets.incrementAndGet();
        ValueMapper counterFactory = new ValueMapper(0);
        AtomicLong counter = this.countsByDevice.computeIfAbsent(mac, counterFactory);
        counter.incrementAndGet();
    }

    /**
     * Only the first four bytes are read, as a big-endian float, and extra bytes are ignored. Null
     * input, input shorter than four bytes and a read failure all give 0.0, which cannot be told
     * apart from a real zero reading.
     */
    public double parseFloat(byte[] bytes) {
        if (bytes != null && bytes.length >= 4) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                buffer.order(ByteOrder.BIG_ENDIAN);
                return (double) buffer.getFloat();
            } catch (Exception e) {
                Log.e("DataAcquisition", "数据解析失败", (Throwable) e);
                return 0.0d;
            }
        }
        return 0.0d;
    }

    public final void onDataReceived(String deviceId, byte[] rawData) {
        // Null or empty input is dropped before any statistic is touched.
        if (deviceId == null || rawData == null || rawData.length == 0) return;
        recordStats(deviceId, rawData);
        double parsedValue = parseFloat(rawData);
        long currentTimeMillis = System.currentTimeMillis();
        SensorData sensorData = new SensorData(deviceId, parsedValue, currentTimeMillis, rawData);
        // Overwrites the previous entry, so latestData holds only the newest reading per device.
        this.latestData.put(deviceId, sensorData);
        Map.Entry<String, SensorData> entry = new AbstractMap.SimpleEntry<>(deviceId, sensorData);
        this.relay.onNext(entry);
        Log.d("DataAcquisition", "收到数据 - 设备: " + deviceId + ", 值: " + parsedValue);
    }

    public void reset() {
        this.acquiring = false;
        this.latestData.clear();
        this.countsByDevice.clear();
        this.relay.onComplete();
    }

    /** onDevicesChanged under the name MainViewModel starts a new strategy with. */
    public final void start(List<String> devices) {
        onDevicesChanged(devices);
    }
}
