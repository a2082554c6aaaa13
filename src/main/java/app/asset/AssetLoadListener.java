/*
 * The callback pair used by AssetFileLoader, one for compressed assets and one for dispatched
 * results.
 */
package app.asset;

public interface AssetLoadListener {
    void onCompressed();
    void onResult(int code, Object data);
}
