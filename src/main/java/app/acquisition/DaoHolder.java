/*
 * Wraps a DataPointDao so the callables can share one data-point dao.
 */
package app.acquisition;

import app.data.dao.DataPointDao;

public final class DaoHolder {
    public final DataPointDao dao;

    public DaoHolder(DataPointDao dataPointDao) {
        this.dao = dataPointDao;
    }
}
