/*
 * Delivers a typeId and value to a result listener when run, so a result made elsewhere reaches
 * the listener on whatever Executor the task is given.
 */
package app.asset;

import java.io.Serializable;

public final class DispatchTask implements Runnable {
    public final int loadArchId;
    public final Object target;
    public final int typeId;
    public final Object value;

    /**
     * The argument order differs from the field order: typeId comes first and loadArchId second,
     * which is how AssetFileLoader.dispatch passes 0.
     */
    public DispatchTask(int typeId, int loadArchId, Object target, Serializable value) {
        this.loadArchId = loadArchId;
        this.typeId = typeId;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // loadArchId selects whether the target is a loader or a listener
        switch (this.loadArchId) {
            case 0:
                ((AssetFileLoader) this.target).listener.onResult(this.typeId, this.value);
                return;
            default:
                ((AssetLoadListener) this.target).onResult(this.typeId, this.value);
                return;
        }
    }
}
