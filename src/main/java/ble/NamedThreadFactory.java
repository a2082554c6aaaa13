/*
 * Thread factory in which the kind, fixed at construction, picks the thread's name and settings.
 */
package ble;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

/**
 * 按类型创建命名线程的线程工厂
 */
public final class NamedThreadFactory implements ThreadFactory {
    
    public final int kind;
    /** Set only by the two-argument form, which names each thread after it (one per device). */
    public final String name;

    public NamedThreadFactory(int kind) {
        this(null, kind);
    }

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    @NonNull
    public Thread newThread(@NonNull Runnable r) {
        if (name != null) return new Thread(r, "ParallelATQuery-" + name);
        // Kinds 0 and 1 give named threads at normal priority; any other value falls through to a
        // daemon thread named SyncBatchScheduler that keeps its inherited priority.
        switch (kind) {
            case 0:
                Thread thread = new Thread(r, "BleProtocolCommandQueue");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            case 1:
                thread = new Thread(r, "DiscoveryConnect");
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
        }
        Thread t = new Thread(r);
        t.setName("SyncBatchScheduler");
        t.setDaemon(true);
        return t;
    }
}
