/*
 * Describes one sensor device: its identity and address, connection state and signal strength,
 * display colour, and the workpiece settings (bounds, standard size, unit, operator). All fields
 * are public and also have matching getters and setters. Each constructor stamps createdTime with
 * the current wall-clock time in milliseconds and starts the sensor disconnected, with
 * lastConnectedTime and rssi at 0 and the same default colour string. getRssiDescription maps the
 * stored rssi to one of four signal-quality labels for display.
 */
package com.fennodex.sensordata.data.database.entity;

/**
 * 传感器实体类
 * 表示一个传感器设备
 */
public class Sensor {
    
    /**
     * Initialised to an empty string rather than null, so a sensor built with the no-argument
     * constructor still has a non-null id until a caller replaces it.
     */
    public String sensorId = "";
    
    public String name;
    public String macAddress;
    /**
     * Starts false in every constructor.
     */
    public boolean isConnected;
    public long lastConnectedTime;
    public String color; // 颜色
    
    // 工件名称
    public String workpieceName;
    
    // 上限
    public Double upperBound;
    
    // 下限
    public Double lowerBound;
    
    // 标准尺寸
    public Double standardSize;
    
    // 计量单位
    public String measurementUnit;
    
    // 操作员
    public String operator;
    
    // RSSI信号强度，用于显示信号质量
    public int rssi;
    
    // 创建时间
    public long createdTime;
    
    /**
     * Leaves name, macAddress, workpieceName and all tolerance fields null. sensorId stays the
     * empty string from its initializer.
     */
    public Sensor() {
        // 默认颜色
        this.color = "#4CAF50";
        // 默认未连接状态
        this.isConnected = false;
        // 默认上次连接时间为0
        this.lastConnectedTime = 0;
        // 默认RSSI值为0
        this.rssi = 0;
        // 设置创建时间
        this.createdTime = System.currentTimeMillis();
    }
    
    /**
     * Uses the given sensorId as the MAC address as well, so macAddress equals sensorId until
     * setMacAddress is called. The tolerance and workpiece fields stay null.
     */
    public Sensor(String sensorId, String name) {
        this.sensorId = sensorId;
        this.name = name;
        this.color = "#4CAF50";
        this.isConnected = false;
        this.lastConnectedTime = 0;
        this.rssi = 0;
        // 默认MAC地址设置为传入的sensorId
        this.macAddress = sensorId;
        // 设置创建时间
        this.createdTime = System.currentTimeMillis();
    }
    
    /**
     * 带有主要字段的构造函数
     */
    public Sensor(String sensorId, String name, String macAddress, 
                 Double upperBound, Double lowerBound, String workpieceName, 
                 Double standardSize, String measurementUnit, String operator) {
        // Sets the same defaults as the other constructors before copying the arguments. Unlike
        // the two-argument form, macAddress comes from its own parameter and may differ from
        // sensorId.
        this.color = "#4CAF50";
        this.isConnected = false;
        this.lastConnectedTime = 0;
        this.rssi = 0;
        this.createdTime = System.currentTimeMillis();
        this.sensorId = sensorId;
        this.name = name;
        this.macAddress = macAddress;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
        this.workpieceName = workpieceName;
        this.standardSize = standardSize;
        this.measurementUnit = measurementUnit;
        this.operator = operator;
    }
    
    // Getters and setters
    public String getSensorId() {
        return sensorId;
    }
    
    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getMacAddress() {
        return macAddress;
    }
    
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    
    public boolean isConnected() {
        return isConnected;
    }
    
    public void setConnected(boolean connected) {
        isConnected = connected;
    }
    
    public long getLastConnectedTime() {
        return lastConnectedTime;
    }
    
    public void setLastConnectedTime(long lastConnectedTime) {
        this.lastConnectedTime = lastConnectedTime;
    }
    
    public String getColor() {
        return color;
    }
    
    public void setColor(String color) {
        this.color = color;
    }
    
    public int getRssi() {
        return rssi;
    }
    
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    
    public Double getUpperBound() {
        return upperBound;
    }
    
    public void setUpperBound(Double upperBound) {
        this.upperBound = upperBound;
    }
    
    public Double getLowerBound() {
        return lowerBound;
    }
    
    public void setLowerBound(Double lowerBound) {
        this.lowerBound = lowerBound;
    }
    
    public Double getStandardSize() {
        return standardSize;
    }
    
    public void setStandardSize(Double standardSize) {
        this.standardSize = standardSize;
    }
    
    public String getMeasurementUnit() {
        return measurementUnit;
    }
    
    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }
    
    public String getOperator() {
        return operator;
    }
    
    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    // 工件名称的getter和setter
    public String getWorkpieceName() {
        return workpieceName;
    }
    
    public void setWorkpieceName(String workpieceName) {
        this.workpieceName = workpieceName;
    }
    
    // 获取创建时间
    public long getCreatedTime() {
        return createdTime;
    }
    
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
    
    /**
     * 根据RSSI返回描述信息，用于在UI中显示信号强度
     */
    public String getRssiDescription() {
        // Thresholds are checked from strongest down and each one is inclusive. For example, -50
        // gives the first label, -60 falls to the second, -85 still gets the third and -86 gets
        // the fourth. An rssi left at its default of 0 passes the first test, so a sensor never
        // given a reading shows the strongest label.
        if (rssi >= -50) {
            return "信号很强";
        } else if (rssi >= -70) {
            return "信号良好";
        } else if (rssi >= -85) {
            return "信号一般";
        } else {
            return "信号较弱";
        }
    }
}
