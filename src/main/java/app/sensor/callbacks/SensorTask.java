/*
 * Wraps blocking work for one device address as a Callable chosen by mode. Mode 0 sends a clear
 * command and checks the reply, throwing IllegalStateException with a localized message on a null
 * or unexpected reply. Every other mode waits through MainViewModel.waitForDeviceReady and returns
 * its result.
 */
package app.sensor.callbacks;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.MainViewModel;

import java.util.concurrent.Callable;

public final class SensorTask implements Callable {
    public final int mode;
    public final MainViewModel viewModel;
    public final String macAddress;

    public SensorTask(MainViewModel viewModel, String macAddress, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.macAddress = macAddress;
    }

    @Override
    public final Object call() throws InterruptedException {
        String response;
        switch (this.mode) {
            case 0:
                // A null reply is reported with the timeout message.
                response = this.viewModel.multiDeviceManager.sendCommand(this.macAddress, "CMA:CLR", 8000L);
                if (response == null) {
                    throw new IllegalStateException(MainViewModel.getStringRes(R.string.toast_zero_failed_timeout));
                }
                // A reply passes if it contains CM:, or if it is blank but contains CRLF, e.g.
                // just \r\n; OK or an empty string fails.
                if (!response.contains("CM:") && (!response.trim().isEmpty() || !response.contains("\r\n"))) {
                    throw new IllegalStateException(MainViewModel.getStringRes(R.string.toast_zero_failed_format));
                }
                return response;
            case 1:
                return this.viewModel.waitForDeviceReady(this.macAddress);
            default:
                return this.viewModel.waitForDeviceReady(this.macAddress);
        }
    }
}
