/*
 * Builds a reactive pipeline that runs a database read on the database's own executor and feeds
 * the results through a mapping task. The source emits once on subscription and again each time
 * one of the named tables changes, through a QueryFlow observer; it is subscribed, unsubscribed and
 * observed on that executor. Finally each signal is flat-mapped to a Maybe around the caller's
 * QueryTask. Nothing runs until the returned flow is subscribed.
 */
package app.task;

import androidx.room.RoomDatabase;

import app.data.dao.QueryTask;

import database.QueryFlow;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.Executor;

/**
 * 查询管道工厂类
 * <p>
 * 在数据库的查询执行器上执行查询，并把结果交给映射函数。
 */
public abstract class QueryFlows {

    /**
     * 构建查询管道
     *
     * @param db         数据库
     * @param sql        SQL 相关参数
     * @param transferer 结果映射任务
     * @return 可订阅消费结果的管道
     */
    public static Flowable buildFlow(
            RoomDatabase db,
            String[] sql,
            QueryTask transferer) {

        // ================================================================
        // 步骤 1：准备执行资源
        // ================================================================

        // 获取数据库的查询执行器
        Executor queryExecutor = db.getQueryExecutor();

        // 将 Executor 包装为 Scheduler
        Scheduler executorScheduler = Schedulers.from(queryExecutor);

        // ================================================================
        // 步骤 2：构建结果映射
        // ================================================================

        Maybe mapper = Maybe.fromCallable(transferer);

        // ================================================================
        // 步骤 3：构建读取流
        // ================================================================

        // Registers a QueryFlow observer for these tables on the database's tracker, removes it
        // when the flow is cancelled, and emits once at the start.
        FlowableOnSubscribe reader = emitter -> {
            QueryFlow observer = new QueryFlow(sql, emitter);
            if (emitter.isCancelled()) {
                return;
            }
            db.getInvalidationTracker().addObserver(observer);
            emitter.setDisposable(Disposable.fromAction(() -> db.getInvalidationTracker().removeObserver(observer)));
            emitter.onNext(lock);
        };

        // 读取流在执行器上运行
        Flowable ioFlow = Flowable.create(reader, BackpressureStrategy.LATEST)
                .subscribeOn(executorScheduler);

        Flowable prefetched = ioFlow.unsubscribeOn(executorScheduler).observeOn(executorScheduler);

        // ================================================================
        // 步骤 4：组装完整管道 - flatMap（合并子流）
        // ================================================================

        // Each change signal runs the query once more; the number of inner mapped streams running
        // at once is not bounded.
        Flowable result = prefetched.flatMapMaybe(signal -> mapper);

        return result;
    }

    public static final Object lock = new Object();
}
