/*
 * Builds a reactive pipeline that runs a database read on the database's own executor and feeds
 * the results through a mapping task. A MultiTypeCallback built from the SQL arguments becomes a
 * callable source subscribed on that executor. The source then passes through a prefetch stage of
 * 2 that also observes on the executor. Finally it is flat-mapped by a MapperFunction that wraps a
 * QueryMapper around the caller's QueryTask. Nothing runs until the returned flow is subscribed.
 */
package app.task;

import app.codec.Schedulers;

import app.data.dao.QueryTask;

import database.SqliteDatabase;

import flowable.Flowable;
import flowable.FlowableFlatMap;
import flowable.FlowableFromCallable;
import flowable.FlowablePrefetch;

import fragment.MultiTypeCallback;

import java.util.concurrent.Executor;

import mapping.MapperFunction;

import query.QueryMapper;

import rx.Observable;
import rx.Scheduler;

import schedulers.ExecutorScheduler;

import util.AtResponseParser;

import validation.ObjectHelper;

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
    public static FlowableFlatMap buildFlow(
            SqliteDatabase db,
            String[] sql,
            QueryTask transferer) {

        // ================================================================
        // 步骤 1：准备执行资源
        // ================================================================

        // 获取数据库的查询执行器
        Executor queryExecutor = db.executor;
        // A missing executor is reported through AtResponseParser.fail with the field name before
        // any pipeline object is built.
        if (queryExecutor == null) {
            AtResponseParser.fail("internalQueryExecutor");
        }

        Scheduler computation = Schedulers.computeScheduler;
        // 将 Executor 包装为 Scheduler
        ExecutorScheduler executorScheduler = new ExecutorScheduler(queryExecutor);

        // ================================================================
        // 步骤 2：构建结果映射
        // ================================================================

        QueryMapper mapper = new QueryMapper(transferer);

        // ================================================================
        // 步骤 3：构建读取流
        // ================================================================

        MultiTypeCallback reader = new MultiTypeCallback(sql, 1, db);

        int bufferSize = Observable.BUFFER_SIZE;

        // 读取流在执行器上运行
        Flowable ioFlow = new FlowableFromCallable(reader)
                .subscribeOn(executorScheduler);

        FlowableFlatMap prefetched = new FlowablePrefetch(ioFlow, executorScheduler, 2).observeOn(executorScheduler);

        // ================================================================
        // 步骤 4：组装完整管道 - flatMap（合并子流）
        // ================================================================

        ObjectHelper.verifyPositive("maxConcurrency", Integer.MAX_VALUE);

        // Concurrency is Integer.MAX_VALUE, the same value checked above, so the number of inner
        // mapped streams running at once is not bounded.
        FlowableFlatMap result = new FlowableFlatMap(
                prefetched,
                new MapperFunction(2, mapper),
                Integer.MAX_VALUE,
                0
        );

        return result;
    }

    public static final Object lock = new Object();
}
