/*
 * Completion action that logs a fixed message chosen by logType: 0 logs nothing, 1 marks the end
 * of the batch data stream, 2 a measurement-table truncation, and any other value the truncation
 * done during export-and-exit.
 */
package app.acquisition2;

import android.util.Log;

import io.reactivex.rxjava3.functions.Action;

public final class AcquisitionLogger implements Action {
    public final int logType;

    public AcquisitionLogger(int logType) {
        this.logType = logType;
    }

    @Override
    public final void run() {
        switch (this.logType) {
            case 0:
                break;
            case 1:
                Log.d("SyncBatchAcq", ">>> [数据流] 完成");
                break;
            case 2:
                Log.d("MainViewModel", "测量数据表截断完成");
                return;
            default:
                Log.d("MainViewModel", ">>> [导出并退出] 数据库截断完成");
                return;
        }
    }
}
