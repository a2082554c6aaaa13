/*
 * Immutable pair of a string tag and an integer code, both set once in the constructor.
 */
package ble;

/**
 * 标签与状态码记录
 */
public final class TimestampedRecord {
    public final String tag;
    public final int code;

    public TimestampedRecord(String tag, int code) {
        this.tag = tag;
        this.code = code;
        System.currentTimeMillis();
    }
}
