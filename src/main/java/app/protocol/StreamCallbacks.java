/*
 * Bundles many small stream callbacks into one class whose behaviour depends on the kind fixed at
 * construction. The same instance can accumulate map entries, log a stream event or error, or
 * transform a value. Which of these happens depends on the interface method the stream calls and
 * on the kind the instance holds. ProtocolCommandManager uses kind 1 to turn a send error into a
 * failed CommandResult, and kind 0 to turn a CommandResult into an upload frame or an error.
 */
package app.protocol;

import android.util.Log;

import com.fennodex.sensordata.domain.model.SensorData;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import parser.AtResponseParser;

import java.util.HashMap;
import java.util.Map;

public final class StreamCallbacks implements Consumer, BiFunction, Function {
    /**
     * This value picks the branch in every method; a kind with no branch of its own falls to that
     * method's default.
     */
    public final int kind;

    public StreamCallbacks(int kind) {
        this.kind = kind;
    }

    /**
     * Changes and returns the accumulator itself, and both branches do the same put. With a
     * repeated key, the later SensorData replaces the earlier one.
     */
    public final Map apply(Object accumulator, Object item) {
        switch (kind) {
            case 2: {
                Map map = (Map) accumulator;
                Map.Entry entry = (Map.Entry) item;
                map.put((String) entry.getKey(), (SensorData) entry.getValue());
                return map;
            }
            default: {
                Map map = (Map) accumulator;
                Map.Entry entry = (Map.Entry) item;
                map.put((String) entry.getKey(), (SensorData) entry.getValue());
                return map;
            }
        }
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 5:
                Log.e("DataCollectionService", "获取传感器配置失败", (Throwable) value);
                return;
            case 6:
                Log.e("DataCollectionService", "批量保存失败", (Throwable) value);
                return;
            case 7:
                Log.e("DeviceAcquisitionBinder", "监听设备事件失败", (Throwable) value);
                return;
            case 8:
                return;
            case 9:
                Log.d("SyncBatchAcq", ">>> [数据流] 订阅开始，订阅者: " + value);
                return;
            case 10: {
                Map map = (Map) value;
                // A null map is logged as 0 devices.
                Log.d("SyncBatchAcq", ">>> [数据流] 发出数据，设备数: " + (map != null ? map.size() : 0));
                return;
            }
            case 11:
                Log.e("SyncBatchAcq", ">>> [数据流] 错误", (Throwable) value);
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                Log.e("MainViewModel", "观察传感器配置失败", (Throwable) value);
                return;
            case 15:
                Log.e("MainViewModel", "观察数据点变化失败", (Throwable) value);
                return;
            case 16:
                Log.e("MainViewModel", "更新统计数据失败", (Throwable) value);
                return;
            case 17:
                Log.e("MainViewModel", "Automatic save event stream failed", (Throwable) value);
                return;
            case 18:
                Log.d("MainViewModel", ">>> [数据流] MainViewModel 订阅开始");
                return;
            case 19:
                Log.d("MainViewModel", ">>> [数据流] Flowable 发出数据，设备数=" + ((Map) value).size());
                return;
            case 22:
                Log.e("MainViewModel", "测量数据表截断失败", (Throwable) value);
                return;
            case 23:
                Log.e("MainViewModel", ">>> [采集启动] 等待协议就绪失败", (Throwable) value);
                return;
            case 24:
                Log.e("MainViewModel", ">>> [采集启动] 预采集握手失败", (Throwable) value);
                return;
            case 25:
                Log.e("MainViewModel", ">>> [导出并退出] 数据库截断失败", (Throwable) value);
                return;
            case 26:
                Log.e("MainViewModel", ">>> [late-join] 等待协议就绪失败", (Throwable) value);
                return;
            case 27:
                Log.e("MainViewModel", ">>> [late-join] 等待协议就绪失败", (Throwable) value);
                return;
            // Every kind not listed above, such as 28 or higher, logs the value as a HistoryF
            // error.
            default:
                Log.e("HistoryF", "【自动刷新-批次】监听数据变化失败", (Throwable) value);
                return;
        }
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 0: {
                // A successful result still fails when AtResponseParser finds no upload frame in
                // the response. Both failure paths wrap their exception the same way and differ
                // only in the message: the parse failure, or the result's own error text.
                CommandResult result = (CommandResult) value;
                Single single;
                if (result.success) {
                    UploadDataFrame frame = AtResponseParser.parseFrame(result.response);
                    if (frame != null) {
                        single = Single.just(frame);
                    } else {
                        Exception e = new Exception("解析数据帧失败");
                        single = Single.error(e);
                    }
                } else {
                    Exception e = new Exception(result.error);
                    single = Single.error(e);
                }
                return single;
            }
            case 1: {
                Throwable e = (Throwable) value;
                Log.e("ProtocolCommandManager", "发送命令失败", e);
                // Elapsed time is 0 because no reply was timed, and the throwable's message
                // becomes the error text.
                return new CommandResult(false, null, e.getMessage(), 0L);
            }
            case 3: {
                Integer count = (Integer) value;
                Log.d("ClearHistoryUseCase", "删除了 " + count + " 条数据");
                // Passes the count through unchanged after logging it.
                return count;
            }
            case 20: {
                // Builds a new map from the array's Map.Entry elements and skips anything else.
                // With duplicate keys the later element wins, and an empty array gives an empty
                // map.
                Object[] items = (Object[]) value;
                HashMap map = new HashMap<>();
                for (int i = 0; i < items.length; i++) {
                    Object item = items[i];
                    if (item instanceof Map.Entry) {
                        Map.Entry entry = (Map.Entry) item;
                        map.put((String) entry.getKey(), entry.getValue());
                    }
                }
                return map;
            }
            case 21: {
                // Same conversion as kind 20.
                Object[] items = (Object[]) value;
                HashMap map = new HashMap<>();
                for (int i = 0; i < items.length; i++) {
                    Object item = items[i];
                    if (item instanceof Map.Entry) {
                        Map.Entry entry = (Map.Entry) item;
                        map.put((String) entry.getKey(), entry.getValue());
                    }
                }
                return map;
            }
            default:
                // Kinds without a transform branch map every input to TRUE.
                return Boolean.TRUE;
        }
    }
}
