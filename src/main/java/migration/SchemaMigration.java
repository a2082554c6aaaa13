/*
 * One step of the database's version upgrades (1 to 2, 2 to 3, 3 to 4). Every step runs
 * AppDatabase.createTables, the additive schema helper, which creates what is absent and adds the
 * columns an older table lacks; step only tells the three instances apart.
 */
package migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fennodex.sensordata.data.database.AppDatabase;

public final class SchemaMigration extends Migration {
    public final int step;

    public SchemaMigration(int startVersion, int endVersion, int step) {
        super(startVersion, endVersion);
        this.step = step;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        AppDatabase.createTables(db);
    }
}
