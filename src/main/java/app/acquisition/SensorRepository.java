/*
 * Wraps SensorDao to give an observable list of all sensors, newest createdTime first, and a
 * deferred maximum-sequence query.
 */
package app.acquisition;

import app.data.dao.QueryTask;
import app.data.dao.SensorDao;

import f1.y_2;

import l4.o_2;

import n4.d_2;

import java.util.Objects;

public final class SensorRepository {

    public final SensorDao database;

    public SensorRepository(SensorDao dao) {
        this.database = dao;
    }

    public o_2 observeSensors() {
        SensorDao dao = database;
        y_2 query = y_2.u("SELECT * FROM sensors ORDER BY createdTime DESC", 0);
        String[] tables = {"sensors"};
        QueryTask task = new QueryTask(dao, query, 2);
        return h1.b_2.a(dao.database, tables, task);
    }

    public d_2 observeMaxSequence() {
        SensorDao dao = database;
        // Fails at call time with NullPointerException when the DAO is null, before the query is
        // ever built.
        Objects.requireNonNull(dao);
        return new d_2(1, new SensorQueryCallable(2, dao));
    }

}
