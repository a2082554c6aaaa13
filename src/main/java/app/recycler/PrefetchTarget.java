/*
 * Mutable record of one pending prefetch: the RecyclerView, its position, the item's distance and
 * the scroll amount.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 预取目标
 */
public final class PrefetchTarget {
    /**
     * true 时预取不受截止时间限制
     */
    public boolean immediate;

    public int pixelDistance;

    public int viewDistance;

    public RecyclerView view;

    public int position;

    public PrefetchTarget() {
    }
}
