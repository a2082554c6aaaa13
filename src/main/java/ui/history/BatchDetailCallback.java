/*
 * Holds a HistoryFragment and a kind; SensorListConsumer sets it as BatchDetailDialog's listener,
 * and no methods of its own appear here.
 */
package ui.history;

import ui.detail.DetailDialogListener;

/**
 * 批次详情对话框回调。
 */
public final class BatchDetailCallback implements DetailDialogListener {

    /** 所属的 HistoryFragment。*/
    public final HistoryFragment fragment;

    /**
     * 构造批次详情对话框回调。
     *
     * @param fragment 所属的 HistoryFragment。
     */
    public BatchDetailCallback(HistoryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    public final int kind;
}
