/*
 * Immutable pair of an outcome flag and its message; note that the constructor takes the message
 * first and the flag second.
 */
package app.sensor.callbacks;

/**
 * 操作结果封装类。
 */
public final class ActionResult {
    public final boolean success;  // 操作是否成功
    public final String message;   // 操作消息

    public ActionResult(String message, boolean success) {
        this.success = success;
        this.message = message;
    }

}
