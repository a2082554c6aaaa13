/*
 * Builds the binding for one history-record row, either by inflating the layout or from an
 * existing view, and refuses to return unless all nine required children are found. Both inflate
 * overloads end in bind, which checks the children in a fixed order and throws for the first one
 * absent, naming it by its resource name.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennodex.sensordata.R;
import com.google.android.material.card.MaterialCardView;

import util.AtResponseParser;

public final class ItemHistoryRecordBinding {
  public static ItemHistoryRecordBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemHistoryRecordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed with false, so it can shape the row's layout params without being
    // attached or returned. Attaching is done by hand on the next lines, which means
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_history_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemHistoryRecordBinding bind(View rootView) {
    // This cast runs before any child lookup, so a root that is not a MaterialCardView fails with
    // ClassCastException before missing children are checked.
    MaterialCardView cardRoot = (MaterialCardView) rootView;
    int id;
    // id is set just before each lookup, and the block is left on the first null. So id always
    // holds the missing view's id when the throw below is reached, while a full pass returns from
    // inside the block.
    missingId: {
      id = R.id.cbHistoryItem;
      CheckBox cbHistoryItem = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbHistoryItem == null) {
        break missingId;
      }

      id = R.id.historyMetadata;
      LinearLayout historyMetadata = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (historyMetadata == null) {
        break missingId;
      }

      id = R.id.tvHistoryDeviation;
      TextView tvHistoryDeviation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryDeviation == null) {
        break missingId;
      }

      id = R.id.tvHistoryIndex;
      TextView tvHistoryIndex = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryIndex == null) {
        break missingId;
      }

      id = R.id.tvHistoryMode;
      TextView tvHistoryMode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryMode == null) {
        break missingId;
      }

      id = R.id.tvHistoryOperator;
      TextView tvHistoryOperator = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryOperator == null) {
        break missingId;
      }

      id = R.id.tvHistoryTimestamp;
      TextView tvHistoryTimestamp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryTimestamp == null) {
        break missingId;
      }

      id = R.id.tvHistoryValue;
      TextView tvHistoryValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryValue == null) {
        break missingId;
      }

      id = R.id.valueLayout;
      LinearLayout valueLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (valueLayout == null) {
        break missingId;
      }

      return new ItemHistoryRecordBinding();
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
