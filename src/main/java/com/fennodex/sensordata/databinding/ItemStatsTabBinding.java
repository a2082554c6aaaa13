/*
 * Binds one stats tab item, made of a tab indicator and a tab name over a LinearLayout root. Both
 * inflate overloads end in bind, which verifies the children in order and reports the first one
 * missing by resource name before checking the root type.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennodex.sensordata.R;

import util.AtResponseParser;

public final class ItemStatsTabBinding {
  public static ItemStatsTabBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemStatsTabBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_stats_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemStatsTabBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tabIndicator;
      // The indicator is fetched as a plain View, so any view class under that id passes; only the
      // tab name must be a TextView.
      View tabIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tabIndicator == null) {
        break missingId;
      }

      id = R.id.tvTabName;
      TextView tvTabName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTabName == null) {
        break missingId;
      }

      LinearLayout rootView1 = (LinearLayout) rootView;

      return new ItemStatsTabBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
