/*
 * Sets one sensor row's enabled flag and timestamp by binding them and the sensor ID into a
 * reusable statement taken from SensorDao's holder, then running s() between db.c() and db.j(),
 * with db.l() reached only after s() returns.
 */
package app.acquisition;

import app.data.dao.SensorDao;

import f1.w_2;

import j.d_2;

import k1.h_2;

/**
 * 在事务中执行传感器更新语句：绑定启用状态、时间戳与传感器 ID。
 */
public final class SensorUpdateTask implements g4.a_2 {

    public final SensorRepository repository;
    public final String sensorId;
    public final boolean enabled;
    public final long timestamp;

    public SensorUpdateTask(SensorRepository repository, String sensorId, boolean enabled, long timestamp) {
        this.repository = repository;
        this.sensorId = sensorId;
        this.enabled = enabled;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        SensorDao dao = repository.database;
        w_2 db = dao.database;
        db.b();
        d_2 statementHolder = dao.sensorUpdateStatement;
        h_2 statement = statementHolder.c();
        // The boolean is stored as a number at position 1: true binds 1, false binds 0.
        statement.p(1, (long) (enabled ? 1 : 0));
        statement.p(2, timestamp);
        if (sensorId == null) {
            statement.f(3);
        } else {
            statement.g(sensorId, 3);
        }
        // The outer finally always hands the statement back through q(), even if execution throws;
        // the inner finally pairs j() with c(), and l() is skipped when s() fails.
        try {
            db.c();
            try {
                statement.s();
                db.l();
            } finally {
                db.j();
            }
        } finally {
            statementHolder.q(statement);
        }
    }
}
