/*
 * Error consumers that only log, chosen by kind. Kind 29 is the failure of the history tab's live
 * batch-mode query.
 */
package app.common;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

public final class CommonCallbacks implements Consumer<Throwable> {
    public final int kind;

    public CommonCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Log.e("HistoryF", "【自动刷新】批次模式监听失败 (" + kind + ")", error);
    }
}
