/*
 * Base of the app's list adapters (sensor cards, history records, batches): a RecyclerView adapter
 * whose subclasses create their holders from the RecyclerView, may release resources, and refresh
 * through notifyDataChanged or a single row through observable.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /** This adapter, as the subclasses notify row changes through it. */
    public final BaseRecyclerAdapter observable = this;

    public abstract BaseViewHolder onCreateViewHolder(RecyclerView parent);

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder((RecyclerView) parent);
    }

    public void releaseResources() {
    }

    public final void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
