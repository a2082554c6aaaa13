/*
 * Per-sensor display state keyed by an immutable sensorKey, with mutable name, connection, reading
 * and tolerance fields. The constructor sets a new sensor to disconnected, with placeholder time
 * text, bounds of 5.0 and -1.0 and the default standard size. It also computes a status color for
 * a reading of 0.0 against those bounds.
 */
package app.sensor.callbacks;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.domain.model.ConnectionState;

import app.broadcast.ColorResources;

import app.sensor.ui.BleConstants;

import util.AtResponseParser;

public final class SensorInfo {

    public String defaultName;
    public String customName;
    public ConnectionState connectionState;
    /**
     * sensorKey is the only final field; DeviceActionClickListener uses it both as the device
     * address when connecting and as the sensor_id extra.
     */
    public final String sensorKey;
    public String address;              // 蓝牙硬件地址
    public String displayAddress;
    public String lastTimeText;         // 最后更新时间文本
    public double sampleValue;       // 最新传感器数值

    public int statusColor;             // 数值对应状态颜色
    public Double upperBound;           // 上限（公差）
    public Double lowerBound;           // 下限（公差）
    public Double standardSize;         // 标准尺寸
    public String deviceClass;

    public SensorInfo(String sensorKey) {
        this.sensorKey = sensorKey;
        this.defaultName = ColorResources.getResources(SensorDataApplication.instance).getString(R.string.sensor_default_name);
        this.connectionState = ConnectionState.DISCONNECTED;
        this.lastTimeText = "--:--:--";
        this.upperBound = 5.0;
        this.lowerBound = -1.0;
        this.standardSize = BleConstants.DEFAULT_STANDARD_SIZE;
        // statusColor is computed once here from the constructor's values, and later changes to
        // the bounds or standard size do not update it within this class.
        this.statusColor = AtResponseParser.toStatusColor(AtResponseParser.evaluateTolerance(0.0, standardSize, upperBound, lowerBound));
    }
}
