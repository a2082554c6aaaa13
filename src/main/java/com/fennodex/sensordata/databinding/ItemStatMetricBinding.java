/*
 * Binds a small label-and-value metric item by inflating it or taking an existing view. It
 * requires tvMetricLabel and tvMetricValue to be present and then requires the root to be a
 * LinearLayout. Checks run in that order, and the first child missing is named in a
 * NullPointerException.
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

public final class ItemStatMetricBinding {
  public static ItemStatMetricBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemStatMetricBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so attachToParent true with a null parent fails
    // at parent.addView below.
    View root = inflater.inflate(R.layout.item_stat_metric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemStatMetricBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tvMetricLabel;
      TextView tvMetricLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMetricLabel == null) {
        break missingId;
      }

      id = R.id.tvMetricValue;
      TextView tvMetricValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMetricValue == null) {
        break missingId;
      }

      LinearLayout rootView1 = (LinearLayout) rootView;

      return new ItemStatMetricBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
