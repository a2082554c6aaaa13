/*
 * Starts paged loading when a RecyclerView is scrolled downward, for HistoryActivity in mode 0 or
 * HistoryFragment in any other mode. The LinearLayoutManager given at construction is used to
 * judge how near the end the list is. In fragment mode the listener chooses between normal paging
 * and batch paging and logs why loading did or did not start.
 */
package app.history;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.ui.history.HistoryActivity;

import androidx.recyclerview.widget.RecyclerView.OnScrollListener;

import ui.history.HistoryFragment;

public final class ScrollLoadListener extends OnScrollListener {
   public final int mode;
   public final Object target;
   public final LinearLayoutManager layoutManager;

   public ScrollLoadListener(Object target, LinearLayoutManager layoutManager, int mode) {
      this.mode = mode;
      this.target = target;
      this.layoutManager = layoutManager;
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      int mode = this.mode;
      Object target = this.target;
      LinearLayoutManager layoutManager = this.layoutManager;
      boolean canLoad = false;
      switch (mode) {
         case 0:
            // Only downward scrolls (dy > 0) count; the activity asks for the next page with
            // loadHistory(false) once K0() plus visible reaches total.
            if (dy > 0) {
               int visible = layoutManager.getChildCount();
               int total = layoutManager.getItemCount();
               if (layoutManager.findFirstVisibleItemPosition() + visible >= total) {
                  ((HistoryActivity) target).viewModel.loadHistory(false);
               }
            }

            return;
         default:
            if (dy > 0) {
               HistoryFragment fragment = (HistoryFragment) target;
               // Normal paging runs only when not refreshing and not in batch mode; otherwise
               // control falls through to the batch section below.
               if (!fragment.binding.swipeRefreshHistory.isRefreshing() && !fragment.batchMode) {
                  int visible = layoutManager.getChildCount();
                  int total = layoutManager.getItemCount();
                  int firstPos = layoutManager.findFirstVisibleItemPosition();
                  int lastPos = firstPos + visible - 1;
                  int remaining = total - lastPos - 1;
                  // threshold is always 5. Example: total 50, firstPos 40 and visible 6 give
                  // lastPos 45 and remaining 4, so scrollCond is true; with firstPos 30, lastPos
                  // is 35, remaining is 14 and scrollCond is false.
                  int threshold = Math.max(5, 3);
                  boolean scrollCond;
                  if (lastPos < total - 1 && remaining > threshold) {
                     scrollCond = false;
                  } else {
                     scrollCond = true;
                  }

                  // canLoad needs more data and no load already running, and both it and
                  // scrollCond must hold before loadMore() runs.
                  if (fragment.hasMoreData && !fragment.isLoadingMore) {
                     canLoad = true;
                  }

                  Log.d("HistoryF",
                        "\u3010\u6eda\u52a8\u76d1\u542c\u3011dy=" + dy + ", visible=" + visible + ", total=" + total
                        + ", firstPos=" + firstPos + ", lastPos=" + lastPos + ", remaining=" + remaining + ", preloadThreshold="
                        + threshold + ", hasMore=" + fragment.hasMoreData + ", isLoading=" + fragment.isLoadingMore + ", scrollCond=" + scrollCond
                        + ", canLoad=" + canLoad);
                  if (scrollCond && canLoad) {
                     Log.d("HistoryF",
                           "\u3010\u89e6\u53d1\u3011\u6761\u4ef6\u6ee1\u8db3\uff0c\u5269\u4f59" + remaining
                           + "\u6761\uff0c\u5f00\u59cb\u52a0\u8f7d\u66f4\u591a");
                     fragment.loadMoreRecords();
                     return;
                  }

                  // The checks below only choose which reason to log; none of them loads anything.
                  if (!scrollCond) {
                     Log.v("HistoryF",
                           "\u3010\u672a\u89e6\u53d1\u3011\u6eda\u52a8\u6761\u4ef6\u4e0d\u6ee1\u8db3: lastPos="
                           + lastPos + ", total=" + total + ", remaining=" + remaining + ", threshold=" + threshold);
                     return;
                  }

                  if (!fragment.hasMoreData) {
                     Log.d("HistoryF",
                           "\u3010\u672a\u89e6\u53d1\u3011\u6ca1\u6709\u66f4\u591a\u6570\u636e hasMoreData=false");
                     return;
                  }

                  if (fragment.isLoadingMore) {
                     Log.d("HistoryF",
                           "\u3010\u672a\u89e6\u53d1\u3011\u6b63\u5728\u52a0\u8f7d\u4e2d isLoadingMore=true");
                  }

                  return;
               }
            }

            // Batch mode paging
            if (dy > 0) {
               HistoryFragment fragment = (HistoryFragment) target;
               // This point is reached when refreshing, in batch mode, or when dy <= 0, which the
               // check above stops. While refreshing outside batch mode nothing loads.
               if (fragment.batchMode) {
                  int visible = layoutManager.getChildCount();
                  int total = layoutManager.getItemCount();
                  int lastPos = layoutManager.findFirstVisibleItemPosition() + visible - 1;
                  int remaining = total - lastPos - 1;
                  int threshold = Math.max(5, 3);
                  // canLoad is still false on this path, so scrollCond is just the near-end test;
                  // loadMoreBatches() also needs more batches and no batch load running.
                  boolean scrollCond = lastPos >= total - 1 || remaining <= threshold ? true : canLoad;
                  Log.d("HistoryF",
                        "\u6279\u6b21\u6eda\u52a8 - dy: " + dy + ", visible: " + visible + ", total: " + total
                        + ", lastPos: " + lastPos + ", remaining: " + remaining + ", threshold: " + threshold
                        + ", hasMoreBatches: " + fragment.hasMoreBatches + ", isLoadingBatches: " + fragment.isLoadingBatches);
                  if (scrollCond && fragment.hasMoreBatches && !fragment.isLoadingBatches) {
                     Log.d("HistoryF",
                           "\u3010\u89e6\u53d1\u3011\u6279\u6b21\u6a21\u5f0f\u52a0\u8f7d\u66f4\u591a");
                     fragment.loadMoreBatches();
                  }
               }
            }

            return;
      }
   }
}
