/*
 * Row-change notices of one adapter, under the name app.history.HistoryAdapter sends them by.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterNotifier {
    public final RecyclerView.Adapter adapter;

    public AdapterNotifier(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        adapter.notifyItemRangeChanged(positionStart, itemCount, payload);
    }
}
