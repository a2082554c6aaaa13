/*
 * Prefetches items during idle time on the view's thread. addPosition stores a view's scroll delta
 * and, if no run is pending, records the frame time and posts this worker. run() derives a
 * deadline from the latest draw time of the visible registered views. prefetch() turns each
 * visible view's predicted positions into PrefetchTarget objects, sorts them and creates holders
 * one at a time through prefetchPositionWithDeadline, descending into nested RecyclerViews.
 * frameTimeNanos is the shared pending flag: it is nonzero from the post until run's finally
 * clears it.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.build.TraceConfig;
import app.build.Tracing;
import app.view.OrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * 在 UI 线程空闲时为已注册的 RecyclerView 预取即将显示的项<p>
 *
 * 先收集每个可见 RecyclerView 预测的下一批位置，排序后在截止时间前逐个预取，
 * 并对预取到的嵌套 RecyclerView 继续预取<p>
 */
public final class GapWorker implements Runnable {
    public static final ThreadLocal<GapWorker> gapWorkerThreadLocal = new ThreadLocal<>();

    /**
     * 预取目标的排序比较器
     */
    public static final OrderComparator taskComparator = new OrderComparator(2);

    /**
     * Zero means nothing is posted; because run clears it in its finally, at most one post is
     * pending at a time.
     */
    public long frameTimeNanos;

    /**
     * Added to the last draw time to form the deadline for targets that are not immediate.
     */
    public long prefetchLatencyNanos;

    public ArrayList recyclerViews;

    /**
     * Reused PrefetchTarget objects; the list grows to the largest task count seen, is never
     * shrunk, and its entries are cleared after use.
     */
    public ArrayList prefetchTasks;

    /**
     * 位置已附加时返回 null；否则按截止时间创建 ViewHolder，放入缓存或回收池
     */
    public static BaseViewHolder prefetchPositionWithDeadline(RecyclerView view, int position, long deadlineNs) {
        // 检查项目是否已附加
        int childCount = view.f.getChildCount();  //  附加项的数量
        // If an attached child already shows this position with a valid holder, there is nothing
        // to prefetch, so null is returned.
        for (int x = 0; x < childCount; x += 1) {
            BaseViewHolder holder = RecyclerView.L(view.f.getChildAt(x));
            if (holder.position == position && !holder.isInvalid()) {
                return null;
            }
        }

        Recycler recycler = view.c;
        BaseViewHolder holder;

        // The finally makes T(false) run after S() even when holder creation throws.
        try {
            view.S();

            // 创建视图
            holder = recycler.getViewHolderForPosition(position, deadlineNs);
            // The holder may be null, in which case it is returned unchanged.
            if (holder != null) {
                // A bound, valid holder goes to the view cache through recycleView; an unbound or
                // invalid one goes straight to the recycled pool.
                if (holder.isBound() && !holder.isInvalid()) {
                    recycler.recycleView(holder.itemView);  // 添加到缓存
                } else {
                    recycler.addToRecycledPool(holder, false);
                }
            }
        } finally {
            view.T(false);
        }

        return holder;
    }

    public final void addPosition(RecyclerView view, int prefetchDx, int prefetchDy) {
        if (view.isAttachedToWindow()) {

            // When RecyclerView.z0 is set, posting for a view that is missing from recyclerViews
            // throws.
            if (RecyclerView.z0 && !recyclerViews.contains(view)) {
                throw new IllegalStateException("attempting to post unregistered view!");
            }

            // Only the first call in a frame posts; later calls in the same frame only update the
            // deltas below.
            if (frameTimeNanos == 0) {
                frameTimeNanos = view.getNanoTime();
                // 把预取任务发布到视图的消息队列
                view.post(this);
            }
        }

        // The deltas are stored even for a detached view; prefetch later sums their absolute
        // values.
        view.f0.prefetchDx = prefetchDx;
        view.f0.prefetchDy = prefetchDy;
    }

    /**
     * 在传递的截止时间之前执行预取任务<p>
     *
     * <ol>
     *     1 收集所有可见视图预测的位置并排序<p>
     *     2 逐个预取，对预取到的嵌套 RecyclerView 继续预取其预测的位置<p>
     * </ol>
     */
    public final void prefetch(long deadlineNs) {
        ArrayList allRV = this.recyclerViews;

        int count = allRV.size();
        int totalTaskCount = 0;

        // The first pass only counts predicted positions, so the task list is sized once before
        // any targets are filled.
        for (int x = 0; x < count; x += 1) {
            RecyclerView view = (RecyclerView) allRV.get(x);
            if (view.getWindowVisibility() == View.VISIBLE) {

                // 将预取计数添加到数量
                // 数量记录由滚动方向指定的相邻下一个子项的数量
                PrefetchRegistry registry = view.f0;
                registry.collectPrefetchPositions(view, false);
                totalTaskCount += registry.count;
            }
        }

        ArrayList prefetchTasks = this.prefetchTasks;
        prefetchTasks.ensureCapacity(totalTaskCount);

        int taskCount = 0;

        // 遍历所有将要显示的视图，遍历预测的下一个子项
        // 将位置和距离视图的偏移量保存到[prefetchTasks]
        for (int x = 0; x < count; x += 1) {
            RecyclerView view = (RecyclerView) allRV.get(x);
            if (view.getWindowVisibility() == View.VISIBLE) {
                PrefetchRegistry registry = view.f0;

                // 计算视图滚动距离的绝对值
                int viewVelocity = Math.abs(registry.prefetchDx)
                        + Math.abs(registry.prefetchDy);

                // 为每个预测的子项创建[PrefetchTarget]
                for (int y = 0; y < registry.count * 2; y += 2) {
                    PrefetchTarget task;
                    // Existing targets are reused by index; new ones are appended only when this
                    // run has more tasks than any earlier run.
                    if (taskCount >= prefetchTasks.size()) {
                        task = new PrefetchTarget();
                        prefetchTasks.add(task);
                    } else {
                        task = (PrefetchTarget) prefetchTasks.get(taskCount);
                    }

                    // prefetchArray holds (position, distance) pairs. With count 3, the positions
                    // are at indices 0, 2 and 4 and the distances at 1, 3 and 5.
                    int layoutPosition = registry.prefetchArray[y];
                    int viewDistance = registry.prefetchArray[y + 1];

                    // Example: a dx of -30 and a dy of 10 give a velocity of 40, so a target 25
                    // away is immediate and one 60 away is not.
                    task.immediate = (viewDistance <= viewVelocity);  // 距离不超过滚动量时不设截止时间
                    task.pixelDistance = viewVelocity;
                    task.viewDistance = viewDistance;
                    task.view = view;
                    task.position = layoutPosition;

                    taskCount += 1;
                }
            }
        }

        // 按所有视图的所有位置进行排序
        Collections.sort(prefetchTasks, taskComparator);

        // The loop ends at the first target whose view is null. Used targets are cleared at the
        // end of each iteration, so leftovers from earlier runs carry null.
        for (int x = 0; x < prefetchTasks.size(); x += 1) {
            PrefetchTarget prefetchTarget = (PrefetchTarget) prefetchTasks.get(x);

            if (prefetchTarget.view == null) {
                break;
            }

            // Immediate targets get Long.MAX_VALUE as their deadline; all others share the frame
            // deadline.
            long taskDeadlineNs = (prefetchTarget.immediate ? Long.MAX_VALUE : deadlineNs);

            BaseViewHolder holder = prefetchPositionWithDeadline(prefetchTarget.view, prefetchTarget.position, taskDeadlineNs);

            // Nested prefetch only follows a holder that was created here, is bound and valid, and
            // carries a nestedRecyclerView reference.
            if (holder != null && holder.nestedRecyclerView != null && holder.isBound() && !holder.isInvalid()) {
                RecyclerView nestedView = (RecyclerView) holder.nestedRecyclerView.get();  // 在嵌套RecyclerView上如果存在则进行预取
                if (nestedView != null) {

                    // When nestedView.C is set and the view has children, its animations are ended
                    // and its views, scrap and cached views are recycled or cleared, so it starts
                    // empty.
                    if (nestedView.C
                            && nestedView.f.getChildCount() != 0) {
                        ItemAnimator animator = nestedView.L;
                        if (animator != null) {
                            animator.endAnimations();  // 结束动画处理
                        }

                        LayoutManager layoutManager = nestedView.n;
                        if (layoutManager != null) {
                            layoutManager.removeAndRecycleAllViews(nestedView.c);
                            nestedView.n.removeAndRecycleScrap(nestedView.c);
                        }
                        nestedView.c.attachedScrap.clear();
                        nestedView.c.clearCachedViews();
                    }

                    // 收集具有此嵌套RecyclerView的预取信息
                    PrefetchRegistry registry = nestedView.f0;
                    // Passing true collects positions for the nested case; a count of zero skips
                    // the nested work entirely.
                    registry.collectPrefetchPositions(nestedView, true);

                    if (registry.count != 0) {
                        try {
                            int traceFlags = TraceConfig.flags;
                            Tracing.beginSection("RV Nested Prefetch");

                            // 重置状态
                            State state = nestedView.g0_3;
                            Adapter adapter = nestedView.m;
                            // Before nested holders are created, the state is reset to layout step
                            // 1, given the adapter's current item count, and has pre-layout,
                            // change tracking and measuring switched off.
                            state.layoutStep = 1;
                            state.itemCount = adapter.getItemCount();
                            state.inPreLayout = false;
                            state.trackOldChanges = false;
                            state.measuring = false;

                            // 遍历预测的下一个子项
                            // 预取项目以定位
                            for (int y = 0; y < registry.count * 2; y += 2) {
                                int position = registry.prefetchArray[y];
                                // Nested positions always use the frame deadline, even when the
                                // outer target was immediate, and their returned holders are
                                // ignored.
                                prefetchPositionWithDeadline(nestedView, position, deadlineNs);
                            }
                        } finally {
                            int traceFlags = TraceConfig.flags;
                            // Calling endSection in the finally keeps it paired with beginSection
                            // even if a nested prefetch throws.
                            Tracing.endSection();
                        }
                    }
                }
            }

            // 清理状态并为下一帧重用目标
            prefetchTarget.immediate = false;
            // Clearing drops the RecyclerView reference and marks the target unused for the next
            // run's break check.
            prefetchTarget.pixelDistance = 0;
            prefetchTarget.viewDistance = 0;
            prefetchTarget.view = null;
            prefetchTarget.position = 0;
        }
    }

    @Override
    public final void run() {
        try {
            int traceFlags = TraceConfig.flags;
            Tracing.beginSection("RV Prefetch");

            ArrayList allRVs = this.recyclerViews;
            // With no registered views, run returns early; the finally still resets
            // frameTimeNanos.
            if (allRVs.isEmpty()) {
                return;
            }

            int count = allRVs.size();
            // A result of zero means no visible view has drawn, which ends the run without
            // prefetching.
            long latestFrameVsyncMs = 0;

            // 找到所有可见视图中最近一次的绘制时间
            for (int x = 0; x < count; x += 1) {
                RecyclerView view = (RecyclerView) allRVs.get(x);
                if (view.getWindowVisibility() == View.VISIBLE) {
                    latestFrameVsyncMs = Math.max(view.getDrawingTime(), latestFrameVsyncMs);  // 上次绘制的时间 毫秒
                }
            }

            if (latestFrameVsyncMs == 0) {
                return;
            }

            // Example: a last draw at 1000 ms becomes 1,000,000,000 ns, and with 4,000,000 ns of
            // latency the deadline is 1,004,000,000 ns.
            long latestFrameVsyncNs = TimeUnit.MILLISECONDS.toNanos(latestFrameVsyncMs);

            // 截止时间 = 最近绘制时间 + 预取延迟
            prefetch(latestFrameVsyncNs + this.prefetchLatencyNanos);
        } finally {
            // Resetting here lets the next addPosition post again, whether run prefetched or
            // returned early.
            this.frameTimeNanos = 0;
            int traceFlags = TraceConfig.flags;
            Tracing.endSection();
        }
    }
}
