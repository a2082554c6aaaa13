/*
 * Pooled pair of before/after holder infos plus flags; obtain() reuses whatever the pool returns
 * and only allocates when it returns null.
 */
package app.recycler;

import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView.ItemAnimator.ItemHolderInfo;

/**
 * 记录 ViewHolder 动画前后信息的可复用对象<p>
 *
 * preInfo：动画开始前的视图信息<p>
 * postInfo：动画结束后的视图信息<p>
 */
public final class InfoRecord {
    public static final Pools.SimplePool POOL = new Pools.SimplePool(20);

    public int flags;

    public ItemHolderInfo preInfo;
    public ItemHolderInfo postInfo;

    /**
     * 从对象池获取一个实例<p>
     * 如果池为空，则创建新实例<p>
     */
    public static InfoRecord obtain() {
        InfoRecord record = (InfoRecord) POOL.acquire();
        return record == null ? new InfoRecord() : record;
    }
}
