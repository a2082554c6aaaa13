/*
 * Posted to the main handler after a connect round. Both modes call evaluateReadiness with the
 * address field, which BatchConnectTask fills with its tag, and the batch index. Mode 0 marks a
 * normal finish and 1 an interrupted wait.
 */
package app.acquisition2;

public final class ConnectResultTask implements Runnable {
    public final int mode;
    public final DiscoveryPhaseManager manager;
    public final String address;
    public final int index;

    public ConnectResultTask(DiscoveryPhaseManager manager, String address, int index, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.address = address;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.manager.evaluateReadiness(this.address, this.index);
                break;
            default:
                this.manager.evaluateReadiness(this.address, this.index);
        }
    }
}
