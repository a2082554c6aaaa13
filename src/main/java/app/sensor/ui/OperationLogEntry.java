/*
 * One line of the operation log that ActionHelper keeps: the level it was logged at, the message
 * and the time it was made. toString gives the line written to the system log.
 */
package app.sensor.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class OperationLogEntry {
    public final int level;
    public final String message;
    public final long timestamp;

    public OperationLogEntry(int level, String message) {
        this.level = level;
        this.message = message;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(timestamp))
                + " [" + level + "] " + message;
    }
}
