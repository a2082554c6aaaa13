/*
 * Runs one blocking command exchange over the manager's connection. It sorts the reply into a
 * CommandResult that carries success, the raw response, error text and elapsed milliseconds.
 */
package app.protocol;

import android.util.Log;

import java.util.concurrent.Callable;

public final class ProtocolCommandTask implements Callable {
    public final ProtocolCommandManager manager;
    public final String target;
    public final String header;
    public final long timeoutMillis;

    public ProtocolCommandTask(ProtocolCommandManager message, String alias, long timeoutMillis) {
        super();
        this.manager = message;
        this.target = alias;
        // The header is fixed; only the target and timeout vary from task to task.
        header = "CMA:G-DATA";
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Object call() {
        CommandResult result;
        ProtocolCommandManager protocolCommandManager = this.manager;
        protocolCommandManager.getClass();
        long millis = System.currentTimeMillis();
        Log.d("ProtocolCommandManager", "发送命令到 " + target + ": " + header.trim());
        String response = protocolCommandManager.connection.sendCommand(target, header, timeoutMillis);
        // Elapsed time covers only the sendCommand round trip and is recorded for both success and
        // failure.
        long millis2 = System.currentTimeMillis() - millis;
        // A null or empty reply is treated as a timeout, and no response is kept.
        if (response == null || response.isEmpty()) {
            Log.w("ProtocolCommandManager", "命令执行超时或无响应");
            result = new CommandResult(false, null, "超时或无响应", millis2);
        } else {
            Log.d("ProtocolCommandManager", "收到响应 (" + millis2 + "ms): " + response.trim());
            if (response.isEmpty()) {
                result = new CommandResult(false, response, "响应格式错误", millis2);
            } else {
                String strTrim = response.trim();
                // Success is decided on the trimmed text, but the untrimmed reply is stored. For
                // example, " OK\r\n" succeeds, while "ERROR" fails with its response kept.
                result = (strTrim.startsWith("OK") || strTrim.startsWith("DT") || strTrim.startsWith("CM:")) ? new CommandResult(true, response, null, millis2) : new CommandResult(false, response, "响应格式错误", millis2);
            }
        }
        return result;
    }
}
