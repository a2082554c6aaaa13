/*
 * Builds the reactive chain for one command. A ProtocolCommandTask does the blocking send,
 * StreamCallbacks kind 1 handles errors, and kind 0 turns the result into an upload frame or an
 * error.
 */
package app.protocol;

import ble.MultiDeviceManager;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

public final class ProtocolCommandManager {
    public final MultiDeviceManager connection;

    public ProtocolCommandManager(MultiDeviceManager multiDeviceManager) {
        this.connection = multiDeviceManager;
        PublishSubject.create().toSerialized();
    }

    /**
     * Takes the timeout first and the device alias second, and builds a new task on every call.
     */
    public Single<UploadDataFrame> sendCommand(long timeoutMillis, String alias) {
        final ProtocolCommandTask protocolCommandTask = new ProtocolCommandTask(ProtocolCommandManager.this, alias, timeoutMillis);
        final Single rxSingle = Single.fromCallable(protocolCommandTask).subscribeOn(Schedulers.io());
        return rxSingle.onErrorReturn(new StreamCallbacks(1)).flatMap(new StreamCallbacks(0));
    }
}
