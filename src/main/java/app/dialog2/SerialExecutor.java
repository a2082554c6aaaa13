/*
 * Runs submitted commands one at a time, in order, on the delegate executor. execute wraps each
 * command in a Task and queues it, starting it at once only when nothing is active; each wrapper
 * calls scheduleNext when its command ends, which polls the next wrapper and hands it to the
 * delegate. Mode 0 wraps with Task kind 0; any other mode null-checks the command and wraps with
 * kind 7. Both modes share the same queue logic.
 */
package app.dialog2;

import kotlin.jvm.internal.Intrinsics;
import parser.AtResponseParser;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Executor that runs queued commands one after another on a delegate executor.
 */
public final class SerialExecutor implements Executor {
    public final int mode;
    public final Executor delegate;
    public final Object lock;
    public final ArrayDeque tasks;
    /**
     * The wrapper currently handed to the delegate, or null when the queue has drained; read and
     * written only under lock.
     */
    public Runnable active;

    public SerialExecutor(Executor delegate, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                Intrinsics.checkNotNullParameter(delegate, "executor");
                this.delegate = delegate;
                this.tasks = new ArrayDeque();
                this.lock = new Object();
                break;
            default:
                this.lock = new Object();
                this.tasks = new ArrayDeque();
                this.delegate = delegate;
                break;
        }
    }

    /**
     * Called by a finishing wrapper or by execute when idle; it sets active to the polled wrapper,
     * so an empty queue leaves active null and the next execute starts immediately.
     */
    public final void scheduleNext() {
        switch (mode) {
            case 0: {
                synchronized (lock) {
                    active = (Runnable) tasks.poll();
                    Runnable next = active;
                    if (next != null) {
                        delegate.execute(next);
                    }
                    break;
                }
            }
            default: {
                synchronized (lock) {
                    active = (Runnable) tasks.poll();
                    Runnable next = active;
                    if (next != null) {
                        delegate.execute(next);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void execute(Runnable command) {
        switch (mode) {
            case 0: {
                synchronized (lock) {
                    tasks.add(new Task(this, 0, command));
                    // When a command is already active, the new wrapper just waits; the running
                    // wrapper's scheduleNext will start it.
                    if (active == null) {
                        scheduleNext();
                    }
                    break;
                }
            }
            default: {
                Intrinsics.checkNotNullParameter(command, "command");
                synchronized (lock) {
                    tasks.offer(new Task(this, command));
                    if (active == null) {
                        scheduleNext();
                    }
                    break;
                }
            }
        }
    }
}
