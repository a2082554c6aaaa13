/*
 * The invalidation observer behind a QueryFlows table flow: each time one of its tables changes,
 * it signals the flow's emitter, which then runs the flow's query again.
 */
package database;

import androidx.room.InvalidationTracker;

import app.task.QueryFlows;

import io.reactivex.rxjava3.core.FlowableEmitter;

import java.util.Set;

public final class QueryFlow extends InvalidationTracker.Observer {
    public final FlowableEmitter emitter;

    public QueryFlow(String[] tables, FlowableEmitter emitter) {
        super(tables);
        this.emitter = emitter;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        if (!emitter.isCancelled()) {
            emitter.onNext(QueryFlows.lock);
        }
    }
}
