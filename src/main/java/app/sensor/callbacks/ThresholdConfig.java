/*
 * Plain mutable holder for one sensor's statistics: the operators, the point count, the counts in
 * tolerance, above the upper and below the lower threshold, the average, maximum and minimum
 * values and the pass rate.
 */
package app.sensor.callbacks;

/**
 * 传感器统计摘要
 */
public final class ThresholdConfig {
    public int totalCount;              // 数据点总数
    public int belowLowerCount;         // 低于下限数
    public int inToleranceCount;        // 合格数
    public double average;              // 平均值
    public double max;                  // 最大值
    public double min;                  // 最小值
    public double passRate;             // 合格率（%）
    public String operators;           // 操作员
    public int aboveUpperCount;         // 高于上限数
}
