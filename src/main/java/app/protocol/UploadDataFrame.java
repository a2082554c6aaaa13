/*
 * Holds one upload frame's fields as plain mutable strings and a flag, plus a lenient numeric
 * conversion of value.
 */
package app.protocol;

import android.util.Log;

public final class UploadDataFrame {
    public String serialNumber;
    public String value;
    public boolean valid;
    public String rawData;
    public String header;

    public double parseValue() {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            Log.e("ProtocolParser", "解析测量值失败: " + value, e);
            return 0.0;
        }
    }

    @Override
    public String toString() {
        return "UploadDataFrame{header='" + header + "', sn='" + serialNumber + "', value='" + value + "', rawData='" + rawData + "'}";
    }
}
