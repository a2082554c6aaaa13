/*
 * Holds one single-thread executor whose worker is named BleProtocolCommandQueue, so submitted
 * tasks run one at a time, in order.
 */
package ble;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程执行器包装类
 * 
 * <p>内部维护一个单线程 ExecutorService，确保任务串行执行</p>
 */
public final class SingleThreadExecutorHolder {

    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
}
