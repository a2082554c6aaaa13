/*
 * Invalidation observer behind a table flow: whenever Room reports that one of the watched tables
 * changed, it emits a signal on the flow's emitter so that the query is read again.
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
