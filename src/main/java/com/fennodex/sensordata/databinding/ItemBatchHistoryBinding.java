/*
 * Inflates the item_batch_history layout and checks that its required children are present. These
 * are seven divider views, a checkbox, a sensors container, three batch text views and eight
 * sensor value views. bind checks them in order and throws with the resource name of the first
 * missing ID. The root must also be a MaterialCardView.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennodex.sensordata.R;
import com.google.android.material.card.MaterialCardView;

import util.AtResponseParser;

/**
 * 批量历史数据项布局 - 包含复选框和传感器数据
 */
public final class ItemBatchHistoryBinding {
  /**
   * With no parent, the root's layout_ attributes are not applied until the item is added to a
   * container.
   */
  @NonNull
  public static ItemBatchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBatchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the explicit addView keeps bind working on the
    // inflated root. attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_batch_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a MaterialCardView that contains every ID checked below. A missing ID raises
   * NullPointerException, and a root of the wrong type raises ClassCastException.
   */
  @NonNull
  public static ItemBatchHistoryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The seven divider checks run first. A root missing a divider is therefore reported by that
      // divider's ID before its type is ever checked.
      id = R.id.batchSensorDivider1;
      View batchSensorDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (batchSensorDivider1 == null) {
        break missingId;
      }

      id = R.id.batchSensorDivider2;
      View batchSensorDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (batchSensorDivider2 == null) {
        break missingId;
      }

      id = R.id.batchSensorDivider3;
      View batchSensorDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (batchSensorDivider3 == null) {
        break missingId;
      }

      id = R.id.batchSensorDivider4;
      View batchSensorDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (batchSensorDivider4 == null) {
        break missingId;
      }

      id = R.id.batchSensorDivider5;
      View batchSensorDivider5 = ViewBindings.findChildViewById(rootView, id);
      if (batchSensorDivider5 == null) {
        break missingId;
      }

      id = R.id.batchSensorDivider6;
      View batchSensorDivider6 = ViewBindings.findChildViewById(rootView, id);
      if (batchSensorDivider6 == null) {
        break missingId;
      }

      id = R.id.batchSensorDivider7;
      View batchSensorDivider7 = ViewBindings.findChildViewById(rootView, id);
      if (batchSensorDivider7 == null) {
        break missingId;
      }

      // The root cast sits between the divider checks and the checkbox check. If the dividers are
      // all present but the root is not a MaterialCardView, this throws ClassCastException before
      // the checkbox, container or text views are looked up.
      MaterialCardView rootCard = (MaterialCardView) rootView;

      // The per-item checkbox is required like every other child; if it is absent, the item fails
      // to bind.
      id = R.id.cbBatchItem;
      CheckBox cbBatchItem = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbBatchItem == null) {
        break missingId;
      }

      id = R.id.sensorsContainer;
      LinearLayout sensorsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sensorsContainer == null) {
        break missingId;
      }

      id = R.id.tvBatchDateTime;
      TextView tvBatchDateTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchDateTime == null) {
        break missingId;
      }

      id = R.id.tvBatchIndex;
      TextView tvBatchIndex = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchIndex == null) {
        break missingId;
      }

      id = R.id.tvBatchOperator;
      TextView tvBatchOperator = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchOperator == null) {
        break missingId;
      }

      // The eight sensor value views, tvSensor1Value to tvSensor8Value, are checked in numeric
      // order, so the lowest-numbered missing one is the one reported.
      id = R.id.tvSensor1Value;
      TextView tvSensor1Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor1Value == null) {
        break missingId;
      }

      id = R.id.tvSensor2Value;
      TextView tvSensor2Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor2Value == null) {
        break missingId;
      }

      id = R.id.tvSensor3Value;
      TextView tvSensor3Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor3Value == null) {
        break missingId;
      }

      id = R.id.tvSensor4Value;
      TextView tvSensor4Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor4Value == null) {
        break missingId;
      }

      id = R.id.tvSensor5Value;
      TextView tvSensor5Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor5Value == null) {
        break missingId;
      }

      id = R.id.tvSensor6Value;
      TextView tvSensor6Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor6Value == null) {
        break missingId;
      }

      id = R.id.tvSensor7Value;
      TextView tvSensor7Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor7Value == null) {
        break missingId;
      }

      id = R.id.tvSensor8Value;
      TextView tvSensor8Value = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSensor8Value == null) {
        break missingId;
      }

      return new ItemBatchHistoryBinding();
    }
    // id holds the last ID tried. For example, if tvSensor5Value is the first one absent, the
    // message ends in ":id/tvSensor5Value".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
