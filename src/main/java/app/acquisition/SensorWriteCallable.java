/*
 * Writes one Sensor through the SensorDao of a SensorRepository. Kind 0 updates, kind 1 inserts
 * through insertIgnoreAdapter inside an explicit transaction, and any other kind calls
 * insertSensor. Each branch returns the dao's result as an Object.
 */
package app.acquisition;

import app.data.dao.SensorDao;

import com.fennodex.sensordata.data.database.entity.Sensor;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

public final class SensorWriteCallable implements Callable {
    // 0: update, 1: insert in a transaction, otherwise: insert
    public final int kind;
    public final SensorRepository repository;
    public final Sensor sensor;

    public SensorWriteCallable(SensorRepository sensorRepository, Sensor sensor, int i) {
        this.kind = i;
        this.repository = sensorRepository;
        this.sensor = sensor;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return this.repository.database.updateSensor(this.sensor);
            case 1:
                SensorDao sensorDao = this.repository.database;
                Sensor sensor = this.sensor;
                RoomDatabase sqliteDatabase = sensorDao.database;
                sqliteDatabase.assertNotSuspendingTransaction();
                sqliteDatabase.beginTransaction();
                try {
                    // The long result is returned from inside the try after
                    // setTransactionSuccessful, and finally still runs endTransaction before the
                    // caller receives it.
                    long insert = sensorDao.insertIgnoreAdapter.insertAndReturnId(sensor);
                    sqliteDatabase.setTransactionSuccessful();
                    return insert;
                } finally {
                    sqliteDatabase.endTransaction();
                }
            default:
                return this.repository.database.insertSensor(this.sensor);
        }
    }
}
