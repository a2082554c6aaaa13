/*
 * Runs a callable on the calling thread and returns its result (the export runs on its own
 * executor thread already). kind is the source kind the callers pass; 1 is a callable source.
 */
package app.tasks;

import java.util.concurrent.Callable;

public final class BlockingCall {
    public final int kind;
    public final Callable callable;

    public BlockingCall(int kind, Callable callable) {
        this.kind = kind;
        this.callable = callable;
    }

    public Object get() throws Exception {
        return callable.call();
    }
}
