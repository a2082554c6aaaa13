/*
 * Two-valued recording state; TaskRunnable sets RECORDING when acquisition starts.
 */
package app.sensor.callbacks;

/**
 * 测量录制状态。
 */
public enum RecordingState {
    RECORDING,  // 正在录制
    PAUSED      // 已暂停
}
