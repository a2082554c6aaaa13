/*
 * Builds the binding for a sensor card, inflating the item layout or taking an existing view, and
 * checks that all eighteen required children exist before returning. Inflation always goes through
 * bind. bind looks up each child by id in a fixed order and throws NullPointerException naming the
 * first one absent. The root is checked to be a MaterialCardView only after every child is found.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennodex.sensordata.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import util.AtResponseParser;

public final class ItemSensorCardBinding {
  public static ItemSensorCardBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and no attachment, for callers that will place the card themselves.
    return inflate(inflater, null, false);
  }

  public static ItemSensorCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only informs the layout params. Attaching is
    // done by the branch below, which calls parent.addView directly and so needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_sensor_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSensorCardBinding bind(View rootView) {
    // id is reassigned before each lookup, so after a break it still holds the id that came back
    // null. For example, if btnConnect is absent, boundsContainer and btnClear have already passed
    // and the message names btnConnect.
    int id;
    missingId: {
      id = R.id.boundsContainer;
      LinearLayout boundsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (boundsContainer == null) {
        break missingId;
      }

      id = R.id.btnClear;
      MaterialButton btnClear = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      MaterialButton btnConnect = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnOfflineWarning;
      ImageButton btnOfflineWarning = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOfflineWarning == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      MaterialButton btnSettings = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.cardActions;
      LinearLayout cardActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardActions == null) {
        break missingId;
      }

      id = R.id.divider;
      // divider and statusDot only have to exist, so they are kept as plain View with no cast and
      // any view class under those ids is accepted.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.footerContainer;
      RelativeLayout footerContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.tvId;
      TextView tvId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      id = R.id.tvLowerBound;
      TextView tvLowerBound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLowerBound == null) {
        break missingId;
      }

      id = R.id.tvOfflineHint;
      TextView tvOfflineHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineHint == null) {
        break missingId;
      }

      id = R.id.tvSensorName;
      TextView tvSensorName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensorName == null) {
        break missingId;
      }

      id = R.id.tvStandardValue;
      TextView tvStandardValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStandardValue == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      TextView tvUnit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      id = R.id.tvUpperBound;
      TextView tvUpperBound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUpperBound == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.valueContainer;
      LinearLayout valueContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (valueContainer == null) {
        break missingId;
      }

      // Unlike the history-record binding, this cast comes after the child checks, so a missing
      // child is reported before a root of the wrong type raises ClassCastException.
      MaterialCardView cardRoot = (MaterialCardView) rootView;

      return new ItemSensorCardBinding();
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view as the layout declares it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
