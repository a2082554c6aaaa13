/*
 * Binds a settings-row item whose root must be a LinearLayout, after confirming that the three
 * text views it needs are present. The inflate overloads end in bind, which checks the children in
 * order and throws for the first missing one by resource name. Only then does it cast the root, so
 * a wrong root type surfaces as ClassCastException after the child checks pass.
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

public final class ItemSettingSensorBinding {
  public static ItemSettingSensorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemSettingSensorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_setting_sensor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If tvBounds is found but tvMac is not, id still holds tvMac's id when the block is left, so
   * the message names tvMac rather than tvBounds.
   */
  public static ItemSettingSensorBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.tvBounds;
      TextView tvBounds = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBounds == null) {
        break missingId;
      }

      id = R.id.tvMac;
      TextView tvMac = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      LinearLayout rootView1 = (LinearLayout) rootView;

      return new ItemSettingSensorBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
