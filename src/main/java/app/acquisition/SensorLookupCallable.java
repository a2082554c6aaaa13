/*
 * Looks up one Sensor by id through the repository's SensorDao. Kind 0 treats a missing sensor as
 * an error, while any other kind passes the lookup result through unchanged, null included.
 */
package app.acquisition;

import com.fennodex.sensordata.data.database.entity.Sensor;

import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

public final class SensorLookupCallable implements Callable {
    // 0: lookup that throws when the sensor is missing, otherwise: lookup that may return null
    public final int kind;
    public final SensorRepository repository;
    public final String sensorId;

    public SensorLookupCallable(SensorRepository sensorRepository, String str, int i) {
        this.kind = i;
        this.repository = sensorRepository;
        this.sensorId = str;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String str = this.sensorId;
        SensorRepository sensorRepository = this.repository;
        switch (this.kind) {
            case 0:
                Sensor findSensorById = sensorRepository.database.findSensorById(str);
                if (findSensorById != null) {
                    return findSensorById;
                }
                // A null from findSensorById becomes a NoSuchElementException whose message ends
                // with the requested id.
                throw new NoSuchElementException("传感器不存在: " + str);
            default:
                return sensorRepository.database.findSensorById(str);
        }
    }
}
