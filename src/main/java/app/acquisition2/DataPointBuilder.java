/*
 * Turns one batch of sensor readings into DataPoint rows once the sensor configs arrive, then
 * saves them all in one call. The configs are indexed by sensor id, and each requested id is
 * looked up in the service's latestData. Every point shares the batch id, batch time and batch
 * sequence number captured at construction. Ids with no latest reading are skipped, and nothing is
 * saved when no points remain.
 */
package app.acquisition2;

import com.fennodex.sensordata.data.database.entity.DataPoint;
import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.acquisition.BatchPointsCallable;
import app.acquisition.DaoHolder;
import app.protocol.StreamCallbacks;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * 构建一批 DataPoint 并批量保存
 */
public final class DataPointBuilder implements Consumer {
    public final DataCollectionService service;
    /**
     * Only the starting capacity of the result list; it does not limit how many points are built.
     */
    public final int                   capacity;
    public final List                  sensorIds;
    public final long                  batchId;
    public final int                   batchSequenceNumber;
    public final long                  currentTime;
    public final StorageMode           storageMode;

    public DataPointBuilder(DataCollectionService service, int capacity,
                            ArrayList sensorIds,
                            long batchId, int batchSequenceNumber, long currentTime,
                            StorageMode storageMode) {
        this.service = service;
        this.capacity = capacity;
        this.sensorIds = sensorIds;
        this.batchId = batchId;
        this.batchSequenceNumber = batchSequenceNumber;
        this.currentTime = currentTime;
        this.storageMode = storageMode;
    }

    @Override
    public final void accept(Object sensorConfigs) {
        long batchId = this.batchId;
        long currentTime = this.currentTime;
        List<Sensor> sensors = (List<Sensor>) sensorConfigs;
        DataCollectionService dataCollectionService = this.service;
        // Convert List to Map for quick lookup
        Map<String, Sensor> configMap = new HashMap();
        for (Sensor sensor : sensors) {
            // When two configs share an id, the later one in the list replaces the earlier one.
            configMap.put(sensor.getSensorId(), sensor);
        }
        ArrayList arrayList = new ArrayList(this.capacity);
        for (String sensorId : (List<String>) this.sensorIds) {
            // Readings are taken from the live map when accept runs, not at construction, so a
            // value that arrived in between is the one saved.
            SensorData sensorData = dataCollectionService.latestData.get(sensorId);
            if (sensorData != null) {
                Sensor sensor = configMap.get(sensorId);
                // A reading the device marked as manual is stored as MANUAL whatever the batch
                // storage mode is.
                StorageMode finalStorageMode = sensorData.isDeviceTriggeredManual() ?
                        StorageMode.MANUAL : storageMode;
                // --- Extract configuration from sensor ---
                Double upperBound = null;
                Double lowerBound = null;
                Double standardSize = null;
                String unit = null;
                // Without a config, bounds, standard size and unit stay null, and the operator
                // below becomes an empty string.
                if (sensor != null) {
                    upperBound = sensor.getUpperBound();
                    lowerBound = sensor.getLowerBound();
                    standardSize = sensor.getStandardSize();
                    unit = sensor.getMeasurementUnit();
                }
                // SensorData 自带单位时优先使用
                if (sensorData.getMeasurementUnit() != null) {
                    unit = sensorData.getMeasurementUnit();
                }
                // 计算是否在公差范围内
                boolean inTolerance = util.AtResponseParser.isWithinBounds(sensorData.getValue(), standardSize, upperBound, lowerBound);
                // 计算偏差（如果有标准值）
                Double deviation = standardSize != null
                        ? Double.valueOf(sensorData.getValue() - standardSize.doubleValue()) : null;
                // The deviation above is the value minus the standard size: a reading of 10.2
                // against 10.0 gives about 0.2. With no standard size it stays null.
                DataPoint dataPoint = new DataPoint(
                        batchId, currentTime, sensorId, sensorData.getTimestamp(),
                        sensorData.getValue(), upperBound, lowerBound, inTolerance,
                        finalStorageMode.getValue(), standardSize, deviation, unit
                );
                dataPoint.setOperator(sensor != null ? sensor.getOperator() : "");
                // Every point in this batch gets the same batch sequence number; nothing here sets
                // a per-sensor sequence number.
                dataPoint.setBatchSequenceNumber(this.batchSequenceNumber);
                if (sensorData.getRawBytes() != null) {
                    // Raw bytes are stored as uppercase hex, two characters per byte.
                    dataPoint.setRawData(DataCollectionService.toHex(sensorData.getRawBytes()));
                }
                arrayList.add(dataPoint);
            }

        }
        // 保存所有dataPoints
        if (!arrayList.isEmpty()) {
            DaoHolder daoHolder = dataCollectionService.repository;

            // The whole list goes to one BatchPointsCallable. BatchSaveLogger, passed as the first
            // callback, logs a list size with this batch id.
            BatchPointsCallable batchPointsCallable = new BatchPointsCallable(daoHolder, arrayList, 1);
            Single.fromCallable(batchPointsCallable).subscribe(
                    new BatchSaveLogger(batchId),
                    new StreamCallbacks(6)
            );
        }
    }
}
