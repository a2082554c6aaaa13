/*
 * Returns the SQL text for one delete on data_points, fixed by the type given at construction.
 * Types 0 to 4 each pick a specific filter, and any other value deletes a single row by id.
 */
package app.data.dao;

import com.fennodex.sensordata.data.database.AppDatabase;

import androidx.room.SharedSQLiteStatement;

public final class DeleteDataPointStatement extends SharedSQLiteStatement {
    public final int type;

    public DeleteDataPointStatement(AppDatabase appDatabase, int type) {
        super(appDatabase);
        this.type = type;
    }

    @Override
    public final String createQuery() {
        switch (this.type) {
            case 0:
                return "DELETE FROM data_points WHERE sensorId = ?";
            case 1:
                // Takes no parameters and removes every row whose batchId is set, keeping only
                // rows with a NULL batchId.
                return "DELETE FROM data_points WHERE batchId IS NOT NULL";
            case 2:
                // BETWEEN includes both ends, so the lower timestamp is bound first, then the
                // upper, and rows exactly on either bound are deleted.
                return "DELETE FROM data_points WHERE timestamp BETWEEN ? AND ?";
            case 3:
                return "DELETE FROM data_points WHERE batchId = ?";
            case 4:
                // Takes no parameters and clears the whole table.
                return "DELETE FROM data_points";
            default:
                return "DELETE FROM data_points WHERE id = ?";
        }
    }
}
