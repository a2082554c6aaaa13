/*
 * Builds DataPoint rows from sensor readings and writes them through the DAO holder. Before a
 * single point is written, it gets the next sequence number for its sensor. buildDataPoint
 * combines a reading with optional sensor config into bounds, deviation, unit and hex raw bytes,
 * and saveDataPoint allocates the sequence and hands the insert to a DataPointTask. latestData is
 * shared with the batch builder, which reads it to assemble a whole batch. The constructor also
 * connects the relay to a stream pipeline whose result is not kept.
 */
package app.acquisition2;

import android.content.Context;
import android.util.Log;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import app.acquisition.DaoHolder;
import app.acquisition.DataPointTask;
import app.acquisition.SensorRepository;
import app.acquisition.SequenceRepository;
import app.protocol.StreamCallbacks;
import fragment.MultiTypeCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import parser.AtResponseParser;

public final class DataCollectionService {
    public final AtomicLong   batchCounter = new AtomicLong(0);

    public final    DaoHolder        repository;
    public final    SensorRepository configRepository;
    public final    SequenceRepository sequenceAllocator;  // 序号分配
    /**
     * Newest reading per sensor id, read by DataPointBuilder when it assembles a batch.
     */
    public final    ConcurrentHashMap<String, SensorData> latestData;
    public final    CopyOnWriteArrayList listeners;
    public final    PublishSubject relay;
    public final    ConcurrentHashMap<String, SensorData> pendingSensors;
    /** The same map under the name MainViewModel.onCleared clears. */
    public final    ConcurrentHashMap<String, SensorData> pendingData;

    public DataCollectionService(
            Context context, DaoHolder daoHolder,
            SensorRepository sensorRepository, SequenceRepository sequenceRepository
    ) {
        new AtomicLong(0);
        new AtomicLong(0);
        context.getApplicationContext();
        repository = daoHolder;
        this.configRepository = sensorRepository;
        this.sequenceAllocator = sequenceRepository;
        this.latestData = new ConcurrentHashMap();
        this.listeners = new CopyOnWriteArrayList();
        this.relay = PublishSubject.create();
        this.pendingSensors = new ConcurrentHashMap();
        this.pendingData = this.pendingSensors;
        // 构建数据流管道（结果不保留）
        Flowable upstream = this.relay.toFlowable(BackpressureStrategy.LATEST);
        upstream.scan(new HashMap(), new StreamCallbacks(4))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .share();
    }

    /**
     * str is the sensor id stored on the point. A unit carried by the reading wins over the config
     * unit. Missing config leaves bounds and standard size null, so deviation is null and the
     * operator is an empty string. Example: a value of 5.3 with a standard size of 5.0 gives a
     * deviation of about 0.3.
     */
    public static DataPoint buildDataPoint(Sensor sensor, SensorData sensorData, StorageMode storageMode, String str) {
        String unit = null;
        Double upperBound = null;
        Double lowerBound = null;
        Double standardSize = null;

        // 从传感器配置读取公差与单位
        if (sensor != null) {
            upperBound = sensor.getUpperBound();
            lowerBound = sensor.getLowerBound();
            standardSize = sensor.getStandardSize();
            unit = sensor.getMeasurementUnit();
        }

        String finalUnit = sensorData.getMeasurementUnit() != null ? sensorData.getMeasurementUnit() : unit;
        boolean inTolerance = AtResponseParser.isInTolerance(sensorData.getValue(), standardSize, upperBound, lowerBound);


        Double deviation = null;
        if (standardSize != null) {
            // The null check is needed because standardSize is unboxed in this subtraction.
            deviation = (sensorData.getValue() - standardSize);
        }
        DataPoint dataPoint = new DataPoint(
                str, sensorData.getTimestamp(),
                sensorData.getValue(), upperBound, lowerBound,
                inTolerance, storageMode.getValue(),
                standardSize, deviation, finalUnit
        );
        dataPoint.setOperator(sensor != null ? sensor.getOperator() : "");

        if (sensorData.getRawBytes() != null) {
            dataPoint.setRawData(toHex(sensorData.getRawBytes()));
        }
        return dataPoint;
    }

    /**
     * Each byte becomes two uppercase hex digits with no separator, so the output is twice as long
     * as the input. A negative byte is printed as its unsigned value, so -1 becomes FF.
     */
    public static String toHex(byte[] latestData) {
        StringBuilder rawHex = new StringBuilder();
        for (byte b : latestData) {
            rawHex.append(String.format("%02X", b));
        }
        return rawHex.toString();
    }

    /**
     * 保存单个数据点到数据库
     */
    public final void saveDataPoint(DataPoint dataPoint, String SensorId) {
        List<DataPoint> list = Collections.singletonList(dataPoint);
        if (list != null && !list.isEmpty()) {
            Log.d("DataCollectionService", "开始分配序号 - 数据点数量: " + list.size());
            for (DataPoint item : list) {
                String sensorId = item.getSensorId();
                int sequenceNumber = sequenceAllocator.nextSequence(sensorId);
                // Set before the insert task is created, so the row that is written carries the
                // number.
                item.setSequenceNumber(sequenceNumber);
                Log.d("DataCollectionService", "分配序号 - 传感器: " + sensorId + ", 序号: " + sequenceNumber);
            }
        }


        DaoHolder daoHolder = this.repository;
        DataPointTask dataPointTask = new DataPointTask(daoHolder, 0, dataPoint);
        // Both callbacks get SensorId, so their log lines name the id the caller passed.
        Single.fromCallable(dataPointTask)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new MultiTypeCallback(SensorId, 4, dataPoint), new AcquisitionErrorLogger(SensorId, 2));
    }

}
