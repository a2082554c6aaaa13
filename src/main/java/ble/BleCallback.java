package ble;

/**
 * BLE 顶层回调接口
 * 
 * <p>定义 BLE 设备连接、断开、服务发现等关键事件的回调</p>
 */
public interface BleCallback {

    /**
     * 设备已连接回调
     * 
     * @param macAddress 连接的设备MAC地址
     */
    void onConnected(String macAddress);

    /**
     * 开始连接回调（连接发起、自动重试时）
     * 
     * @param macAddress 正在连接的设备MAC地址
     */
    void onConnecting(String macAddress);

    /**
     * 连接状态变化回调
     * 
     * @param macAddress 连接的设备MAC地址
     * @param newState    新的连接状态码
     */
    void onConnectionStateChanged(String macAddress, int newState);

    /**
     * 设备连接断开回调
     * 
     * @param macAddress 断开连接的设备MAC地址
     */
    void onDisconnected(String macAddress);

    /**
     * 接收数据回调
     * 
     * @param macAddress 数据来源设备的MAC地址
     * @param data    接收的原始数据
     */
    void onDataReceived(String macAddress, byte[] data);

    /**
     * 接收消息回调
     * 
     * <p>默认实现为空</p>
     * 
     * @param macAddress 设备MAC地址
     * @param response   响应字符串
     */
    default void onMessage(String macAddress, String response){}
}
