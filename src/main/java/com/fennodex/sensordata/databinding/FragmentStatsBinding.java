/*
 * Keeps references to the views of the fragment_stats layout: two lists, a swipe-refresh container
 * and four text views. inflate builds the tree from R.layout.fragment_stats and calls bind. bind
 * requires every child in a fixed order and throws naming the first one it cannot find, or else
 * builds the immutable binding.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.sensordata.R;

import util.AtResponseParser;

public final class FragmentStatsBinding {
  @NonNull
  public final LinearLayout rootView;

  /** The same root under the name StatsFragment returns it by. */
  public final LinearLayout rootLayout;

  /**
   * metricsList comes from R.id.rvStatsMetrics and statsTabs from R.id.rvStatsTabs. The four text
   * fields come from the matching tvStats IDs.
   */
  @NonNull
  public final RecyclerView metricsList;

  @NonNull
  public final RecyclerView statsTabs;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView operatorsText;

  @NonNull
  public final TextView sensorIdText;

  @NonNull
  public final TextView standardValueText;

  @NonNull
  public final TextView toleranceRangeText;

  /**
   * The constructor assigns without checking anything; non-null fields rely on bind, which calls
   * it only after all seven lookups succeed.
   */
  public FragmentStatsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView metricsList, @NonNull RecyclerView statsTabs,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView operatorsText,
      @NonNull TextView sensorIdText, @NonNull TextView standardValueText,
      @NonNull TextView toleranceRangeText) {
    this.rootView = rootView;
    this.rootLayout = rootView;
    this.metricsList = metricsList;
    this.statsTabs = statsTabs;
    this.swipeRefresh = swipeRefresh;
    this.operatorsText = operatorsText;
    this.sensorIdText = sensorIdText;
    this.standardValueText = standardValueText;
    this.toleranceRangeText = toleranceRangeText;
  }

  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout params and bind receives the
    // inflated root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The checks run in declaration order. If metricsList and swipeRefresh are both missing, the
      // message names only R.id.rvStatsMetrics.
      id = R.id.rvStatsMetrics;
      RecyclerView metricsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (metricsList == null) {
        break missingId;
      }

      id = R.id.rvStatsTabs;
      RecyclerView statsTabs = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (statsTabs == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvStatsOperators;
      TextView operatorsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (operatorsText == null) {
        break missingId;
      }

      id = R.id.tvStatsSensorId;
      TextView sensorIdText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sensorIdText == null) {
        break missingId;
      }

      id = R.id.tvStatsStandardValue;
      TextView standardValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (standardValueText == null) {
        break missingId;
      }

      id = R.id.tvStatsToleranceRange;
      TextView toleranceRangeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toleranceRangeText == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast comes after every lookup, so a missing child is
      // reported before a wrong root type.
      return new FragmentStatsBinding((LinearLayout) rootView, metricsList, statsTabs, swipeRefresh,
          operatorsText, sensorIdText, standardValueText, toleranceRangeText);
    }
    // id still holds the ID that failed. For example, if the tvStatsSensorId lookup returns null,
    // the message ends in ":id/tvStatsSensorId".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
