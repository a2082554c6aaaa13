/*
 * Wraps four captured objects in one callback with two unrelated entry points. accept saves one
 * data point for a sensor: type 0 receives the loaded Sensor config and builds the point with its
 * bounds, while any other type receives the lookup error, logs it and saves the point with no
 * config, so a failed config load still stores the reading. a handles a cancelled view animation:
 * it clears the animation, ends the view's transition, calls b on the third object and logs when
 * verbose FragmentManager logging is on.
 */
package app.acquisition2;

import android.util.Log;
import android.view.View;

import com.fennodex.sensordata.data.database.entity.Sensor;
import com.fennodex.sensordata.domain.model.SensorData;
import com.fennodex.sensordata.domain.model.StorageMode;

import io.reactivex.rxjava3.functions.Consumer;

public final class CallbackAdapter implements Consumer {

    public final int    type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public CallbackAdapter(Object first, Object second, Object third, Object fourth, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void accept(Object value) {
        switch (this.type) {
            case 0:
                DataCollectionService dataCollectionService = (DataCollectionService) this.first;
                String sensorId = (String) this.second;
                SensorData sensorData = (SensorData) this.third;
                StorageMode storageMode = (StorageMode) this.fourth;
                // The incoming value is the sensor's config; buildDataPoint takes its bounds,
                // standard size, unit and operator from it.
                Sensor sensor = (Sensor) value;
                dataCollectionService.saveDataPoint(
                        DataCollectionService.buildDataPoint(sensor, sensorData, storageMode, sensorId), sensorId
                );
                return;
            default:
                DataCollectionService dataCollectionService2 = (DataCollectionService) this.first;
                String sensorId2 = (String) this.second;
                SensorData sensorData2 = (SensorData) this.third;
                StorageMode storageMode2 = (StorageMode) this.fourth;
                // With a null Sensor, buildDataPoint leaves bounds, standard size and deviation
                // null and sets an empty operator, but the reading and its storage mode are still
                // saved.
                Throwable error = (Throwable) value;
                Log.e("DataCollectionService", "获取传感器配置失败: " + sensorId2, error);
                dataCollectionService2.saveDataPoint(
                        DataCollectionService.buildDataPoint(null, sensorData2, storageMode2, sensorId2), sensorId2
                );
                return;
        }
    }
}
