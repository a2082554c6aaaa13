/*
 * Holds typed references to the views of the activity_history layout: a clear button, status and
 * time chips, a tab bar, a swipe-refresh container, the history list, a load-more progress bar,
 * total-count text and an empty-state panel. The one-argument inflate delegates with no parent.
 * The three-argument form inflates, optionally attaches, and passes the root to bind. bind looks
 * up every required child by id in a fixed order. It either returns a fully populated instance or
 * throws, naming the first id it could not find.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.sensordata.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;

import util.AtResponseParser;

public final class ActivityHistoryBinding {
  /**
   * This is the top-level LinearLayout of the layout. Any other root type makes the cast in bind
   * throw ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final Chip chipStatus;

  @NonNull
  public final Chip chipTime;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ProgressBar pbLoadingMore;

  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvTotalCount;

  /** The same views under the names the history screen's observers and dialog listeners use. */
  public final LinearLayout emptyView;

  public final RecyclerView recyclerView;

  public final ProgressBar progressBar;

  public final TextView tvTotalRecords;

  public final Chip tvTimeRange;

  public final Chip tvToleranceFilter;

  public ActivityHistoryBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnClear,
      @NonNull Chip chipStatus, @NonNull Chip chipTime, @NonNull LinearLayout emptyState,
      @NonNull ProgressBar pbLoadingMore, @NonNull RecyclerView rvHistory,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TabLayout tabLayout,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvTotalCount) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.chipStatus = chipStatus;
    this.chipTime = chipTime;
    this.emptyState = emptyState;
    this.pbLoadingMore = pbLoadingMore;
    this.rvHistory = rvHistory;
    this.swipeRefresh = swipeRefresh;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.tvTotalCount = tvTotalCount;
    this.emptyView = emptyState;
    this.recyclerView = rvHistory;
    this.progressBar = pbLoadingMore;
    this.tvTotalRecords = tvTotalCount;
    this.tvTimeRange = chipTime;
    this.tvToleranceFilter = chipStatus;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout parameters from a container. The
    // three-argument form is the one to use when the view will sit inside a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root in both
    // cases. Attaching is done by hand below and needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the throw after it. id always
    // holds the id most recently tried.
    missingId: {
      id = R.id.btnClear;
      MaterialButton btnClear = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.chipStatus;
      Chip chipStatus = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (chipStatus == null) {
        break missingId;
      }

      id = R.id.chipTime;
      Chip chipTime = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (chipTime == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      // filterContainer must exist for bind to succeed, but it is not passed to the constructor,
      // so callers cannot reach it through this object.
      id = R.id.filterContainer;
      LinearLayout filterContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.pbLoadingMore;
      ProgressBar pbLoadingMore = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingMore == null) {
        break missingId;
      }

      id = R.id.rvHistory;
      RecyclerView rvHistory = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvTotalCount;
      TextView tvTotalCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned a view, so every field of the new instance
      // is non-null, as annotated.
      return new ActivityHistoryBinding((LinearLayout) rootView, btnClear, chipStatus, chipTime,
          emptyState, pbLoadingMore, rvHistory, swipeRefresh, tabLayout, toolbar, tvTotalCount);
    }
    // Converts the numeric id to its resource name so the exception identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
