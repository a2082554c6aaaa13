/*
 * Holds one sensor reading together with the tolerance context it was judged against, plus
 * optional batch, operator and raw-payload details. Every field is public and also reachable
 * through a matching getter and setter, so both paths read and write the same state. The three
 * constructors fill different subsets: the no-argument one leaves everything at Java defaults, the
 * ten-argument one fills the reading and tolerance fields, and the twelve-argument one also adds
 * batchId and batchTimestamp. No method derives one field from another, so inTolerance, deviation
 * and the bounds stay exactly as the caller supplied them.
 */
package com.fennodex.sensordata.data.database.entity;

/**
 * 数据点实体类
 * 表示一个从传感器收集的数据
 */
public class DataPoint {
    
    /**
     * Starts at 0 under the no-argument constructor and at the field default of 0 under the
     * others; only setId or a direct write changes it.
     */
    public long id;
    
    // 所属批次ID
    public long batchId;
    /**
     * Filled only by the twelve-argument constructor or by its setter; the other constructors
     * leave it at 0.
     */
    public long batchTimestamp; // 批次时间戳
    /**
     * No constructor sets this, so it stays 0 until setBatchSequenceNumber is called or the field
     * is written directly.
     */
    public int batchSequenceNumber; // 批次序列号
    
    public String sensorId;
    public long timestamp;
    /**
     * This is a primitive, so a reading always has a number. The bounds, standardSize and
     * deviation are boxed and may be null when not supplied.
     */
    public double value;
    public Double upperBound; // 上限
    public Double lowerBound; // 下限
    /**
     * Stored as passed in. Nothing here compares value against upperBound or lowerBound, so a
     * caller that changes the value or the bounds must also update this flag.
     */
    public boolean inTolerance; // 是否在偏差范围内
    public String mode; // 模式
    public Double standardSize; // 标准尺寸
    public Double deviation; // 偏差
    public String measurementUnit; // 计量单位
    
    // 操作员信息
    public String operator;
    
    // 序列号
    public int sequenceNumber;
    
    // 原始数据
    public String rawData;
    
    // 默认构造函数
    public DataPoint() {
        // The field already defaults to 0. Every other field is left null, 0 or false.
        this.id = 0; // 初始化ID为0
    }
    
    // 不含批次信息的构造函数
    public DataPoint(String sensorId, long timestamp, double value, Double upperBound, Double lowerBound, 
                     boolean inTolerance, String mode, Double standardSize, Double deviation, String measurementUnit) {
        // After this constructor, batchId, batchTimestamp, batchSequenceNumber, operator,
        // sequenceNumber and rawData keep their defaults of 0 or null.
        this.sensorId = sensorId;
        this.timestamp = timestamp;
        this.value = value;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
        this.inTolerance = inTolerance;
        this.mode = mode;
        this.standardSize = standardSize;
        this.deviation = deviation;
        this.measurementUnit = measurementUnit;
    }
    
    // Getters and setters
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public long getBatchId() {
        return batchId;
    }
    
    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }
    
    public long getBatchTimestamp() {
        return batchTimestamp;
    }
    
    public void setBatchTimestamp(long batchTimestamp) {
        this.batchTimestamp = batchTimestamp;
    }
    
    public int getBatchSequenceNumber() {
        return batchSequenceNumber;
    }
    
    public void setBatchSequenceNumber(int batchSequenceNumber) {
        this.batchSequenceNumber = batchSequenceNumber;
    }
    
    public String getSensorId() {
        return sensorId;
    }
    
    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public double getValue() {
        return value;
    }
    
    public void setValue(double value) {
        this.value = value;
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
    
    public boolean isInTolerance() {
        return inTolerance;
    }
    
    public void setInTolerance(boolean inTolerance) {
        this.inTolerance = inTolerance;
    }
    
    public String getMode() {
        return mode;
    }
    
    public void setMode(String mode) {
        this.mode = mode;
    }
    
    public Double getStandardSize() {
        return standardSize;
    }
    
    public void setStandardSize(Double standardSize) {
        this.standardSize = standardSize;
    }
    
    public Double getDeviation() {
        return deviation;
    }
    
    public void setDeviation(Double deviation) {
        this.deviation = deviation;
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
    
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    
    public String getRawData() {
        return rawData;
    }
    
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
    
    /**
     * 包含batchId和batchTimestamp的构造函数
     */
    public DataPoint(long batchId, long batchTimestamp, String sensorId, long timestamp, double value, 
                    Double upperBound, Double lowerBound, boolean inTolerance, String mode, 
                    Double standardSize, Double deviation, String measurementUnit) {
        // Unlike the ten-argument constructor, this one records batch membership.
        // batchSequenceNumber, operator, sequenceNumber and rawData are still left at 0 or null.
        this.batchId = batchId;
        this.batchTimestamp = batchTimestamp;
        this.sensorId = sensorId;
        this.timestamp = timestamp;
        this.value = value;
        this.upperBound = upperBound;
        this.lowerBound = lowerBound;
        this.inTolerance = inTolerance;
        this.mode = mode;
        this.standardSize = standardSize;
        this.deviation = deviation;
        this.measurementUnit = measurementUnit;
    }
}
