/*
 * Declares a single-method callback that receives one String result.
 */
package app.sensor.callbacks;

/** 字符串回调接口。 */
public interface StringCallback {
    void onResult(String result);
}
