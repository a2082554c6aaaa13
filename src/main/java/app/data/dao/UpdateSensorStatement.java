/*
 * Returns the SQL text for one sensor update or delete, fixed by type. Types 0 to 5 pick specific
 * statements, and any higher type deletes one sensor by id.
 */
package app.data.dao;

import com.fennodex.sensordata.data.database.AppDatabase;

import androidx.room.SharedSQLiteStatement;

public final class UpdateSensorStatement extends SharedSQLiteStatement {
    public final int type;

    public UpdateSensorStatement(AppDatabase appDatabase, int type) {
        super(appDatabase);
        this.type = type;
    }

    @Override
    public final String createQuery() {
        switch (this.type) {
            case 0:
                // Type 0 clears every sensor row, while the default branch removes only one.
                return "DELETE FROM sensors";
            case 1:
                // Takes no parameters and marks every sensor as disconnected at once.
                return "UPDATE sensors SET isConnected = 0";
            case 2:
                // Binds in this order: isConnected, then lastConnectedTime, then sensorId.
                return "UPDATE sensors SET isConnected = ?, lastConnectedTime = ? WHERE sensorId = ?";
            case 3:
                return "UPDATE sensors SET rssi = ? WHERE sensorId = ?";
            case 4:
                return "UPDATE sensors SET name = ? WHERE sensorId = ?";
            case 5:
                // upperBound is bound before lowerBound, and sensorId is bound last.
                return "UPDATE sensors SET upperBound = ?, lowerBound = ? WHERE sensorId = ?";
            default:
                return "DELETE FROM sensors WHERE sensorId = ?";
        }
    }
}
