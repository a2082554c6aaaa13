/*
 * Runs deferred work for HistoryFragment, chosen by kind. Kind 0 calls f0(0) on the recycler view,
 * logged as scrolling to the top, but only if the binding exists, the fragment is not editing and
 * the adapter reports items. Any other kind runs refreshBatches and then clears the fragment's
 * refreshRunnable field.
 */
package ui.history;

import android.util.Log;

public final class RefreshRunnable implements Runnable {

    public final int kind;
    public final HistoryFragment fragment;

    /**
     * 构造刷新延时执行的 Runnable。
     *
     * @param fragment 所属的历史页面。
     * @param kind     选择具体依赖类型的种类标识。
     */
    public RefreshRunnable(HistoryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // 检查状态
                if (fragment.binding == null || fragment.isEditing() || fragment.binding.recyclerView.getAdapter() == null) {
                    return;
                }
                // An adapter count of zero leaves the list untouched; the check also covers the
                // state changing between scheduling and running.
                if (fragment.binding.recyclerView.getAdapter().getItemCount() > 0) {
                    fragment.binding.recyclerView.scrollToPosition(0);
                    Log.d("HistoryF", "【自动刷新】已滚动到顶部");
                }
                break;
            default:
                Log.d("HistoryF", "【自动刷新-批次】防抖到期，执行刷新");
                fragment.loadBatchData();
                // Clearing the field after refreshBatches means the fragment no longer holds this
                // finished runnable.
                fragment.refreshRunnable = null;
                break;
        }
    }
}
