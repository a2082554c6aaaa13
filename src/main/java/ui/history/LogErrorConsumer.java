/*
 * Serves two roles chosen by the caller. As a consumer, accept logs a Throwable with a message
 * picked by kind: 0 and 2 use the HistoryF tag, anything else uses StatsFragment. As a function,
 * apply maps a List to its element count.
 */
package ui.history;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

public final class LogErrorConsumer implements Consumer, Function {

    public final int kind;

    /**
     * 构造错误日志记录消费者。
     *
     * @param kind 选择具体依赖类型的种类标识。
     */
    public LogErrorConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object _o) {
        switch (kind) {
            case 0:
                Throwable e = (Throwable) _o;
                Log.e("HistoryF", "【自动刷新】监听数据变化失败", e);
                break;
            case 2:
                Throwable e2 = (Throwable) _o;
                Log.e("HistoryF", "加载传感器名称失败", e2);
                break;
            default:
                Throwable e3 = (Throwable) _o;
                Log.e("StatsFragment", "加载统计设备列表失败", e3);
                break;
        }
    }

    @Override
    public Object apply(Object _o) {
        // apply ignores kind and returns 0 for a null list instead of throwing, so an absent
        // result counts as zero.
        List list = (List) _o;
        return list == null ? 0 : list.size();
    }
}
