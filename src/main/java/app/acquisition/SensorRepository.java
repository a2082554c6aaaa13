/*
 * Wraps SensorDao to give an observable list of all sensors, newest createdTime first, and a
 * deferred maximum-sequence query.
 */
package app.acquisition;

import app.data.dao.QueryTask;
import app.data.dao.SensorDao;
import app.task.QueryFlows;

import androidx.room.RoomSQLiteQuery;

import io.reactivex.rxjava3.core.Flowable;

import io.reactivex.rxjava3.core.Single;

import java.util.Objects;

public final class SensorRepository {

    public final SensorDao database;

    public SensorRepository(SensorDao dao) {
        this.database = dao;
    }

    public Flowable observeSensors() {
        SensorDao dao = database;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM sensors ORDER BY createdTime DESC", 0);
        String[] tables = {"sensors"};
        QueryTask task = new QueryTask(dao, query, 2);
        return QueryFlows.buildFlow(dao.database, tables, task);
    }

    public Single observeMaxSequence() {
        SensorDao dao = database;
        // Fails at call time with NullPointerException when the DAO is null, before the query is
        // ever built.
        Objects.requireNonNull(dao);
        return Single.fromCallable(new SensorQueryCallable(2, dao));
    }

}
