/*
 * Builds the reactive chain for one command. A ProtocolCommandTask does the blocking send,
 * StreamCallbacks kind 1 handles errors, and kind 0 turns the result into an upload frame or an
 * error.
 */
package app.protocol;

import ble.MultiDeviceManager;

import n4.d_2;
import n4.e_2;
import n4.g_2;
import n4.h_2;

import w4.b_2;
import w4.c_2;

public final class ProtocolCommandManager {
    public final MultiDeviceManager connection;

    public ProtocolCommandManager(MultiDeviceManager multiDeviceManager) {
        this.connection = multiDeviceManager;
        boolean isInstance = (Object) new b_2() instanceof c_2;
    }

    /**
     * Takes the timeout first and the device alias second, and builds a new task on every call.
     */
    public e_2 sendCommand(long timeoutMillis, String alias) {
        final ProtocolCommandTask protocolCommandTask = new ProtocolCommandTask(ProtocolCommandManager.this, alias, timeoutMillis);
        final g_2 rxSingle = new d_2(1, protocolCommandTask).g(v4.e_2.c);
        return new e_2(new h_2(rxSingle, new StreamCallbacks(1)), new StreamCallbacks(0), 0);
    }
}
