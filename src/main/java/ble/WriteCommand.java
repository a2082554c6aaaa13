/*
 * Writes one command's bytes through a GattConnectionManager when run on the command queue, and
 * returns whether the write was issued. The label names the command in the log.
 */
package ble;

import java.util.concurrent.Callable;

public final class WriteCommand implements Callable<Boolean> {
    public final GattConnectionManager manager;
    public final byte[] data;
    public final String label;

    public WriteCommand(GattConnectionManager manager, byte[] data, String label) {
        this.manager = manager;
        this.data = data;
        this.label = label;
    }

    @Override
    public Boolean call() throws InterruptedException {
        return manager.sendCommand(label, data);
    }
}
