/*
 * Immutable pair of the DAO holder and the sequence repository, so both can be passed as one
 * dependency; neither field is checked for null.
 */
package app.acquisition2;

import app.acquisition.DaoHolder;
import app.acquisition.SequenceRepository;

/**
 * 服务依赖包
 */
public final class ServiceBundle {
    public final DaoHolder repository;
    public final SequenceRepository sequenceRepository;

    public ServiceBundle(DaoHolder repository, SequenceRepository sequenceRepository) {
        this.repository = repository;
        this.sequenceRepository = sequenceRepository;
    }
}
