/*
 * Inflates the time-range filter dialog layout and checks that its three preset buttons and its
 * start and end date texts are present. inflate delegates to bind, which stops at the first
 * missing id with a NullPointerException naming it.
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

import com.fennodex.sensordata.R;
import com.google.android.material.button.MaterialButton;

import util.AtResponseParser;

/**
 * Time quick filter：today, this week, this month, custom date range
 */
public final class DialogTimeRangeFilterBinding {
  @NonNull
  public static DialogTimeRangeFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimeRangeFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; a given parent only supplies layout params, so the returned view is the
    // dialog's root.
    View root = inflater.inflate(R.layout.dialog_time_range_filter, parent, false);
    if (attachToParent) {
      // With attachToParent true a parent is required, since a null one throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeRangeFilterBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    // The check order is btnMonth, btnToday, btnWeek, tvEndDate, tvStartDate. If every view were
    // missing, only btnMonth would be reported, because the first break ends the block.
    missingId: {
      id = R.id.btnMonth;
      MaterialButton btnMonth = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnMonth == null) {
        break missingId;
      }

      id = R.id.btnToday;
      MaterialButton btnToday = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.btnWeek;
      MaterialButton btnWeek = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnWeek == null) {
        break missingId;
      }

      id = R.id.tvEndDate;
      TextView tvEndDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tvStartDate;
      TextView tvStartDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      // Requires the layout's top element to be a LinearLayout; another type throws
      // ClassCastException after the five checks pass.
      LinearLayout root = (LinearLayout) rootView;
      return new DialogTimeRangeFilterBinding();
    }
    // Converts the id left by the failed lookup into its resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
