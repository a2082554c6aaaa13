/*
 * Plain mutable holder for one threshold configuration: its index and display number, sensor
 * count, lower and upper limits, nominal and tolerance values, name and color mode.
 */
package app.sensor.callbacks;

/**
 * 阈值配置
 */
public final class ThresholdConfig {
    public int index;                   // 配置索引
    public int displayIndex;            // 显示序号
    public int sensorCount;             // 传感器数量
    public double lowerLimit;           // 下限
    public double upperLimit;           // 上限
    public double nominalValue;         // 标称值
    public double toleranceValue;       // 公差值
    public String name;                 // 配置名称
    public int colorMode;               // 颜色模式
}
