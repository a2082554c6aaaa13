/*
 * Inflates the batch-detail dialog layout and checks by id that its sensor-list container and
 * batch-time text exist. If either is absent, it throws a NullPointerException naming the first
 * missing one.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennodex.sensordata.R;

import util.AtResponseParser;

/**
 * Batch detail dialog binding：batch time and the list of sensors of this batch
 */
public final class DialogBatchDetailBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout llSensorList;

  @NonNull
  public final TextView tvBatchTime;

  private DialogBatchDetailBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout llSensorList, @NonNull TextView tvBatchTime) {
    this.rootView = rootView;
    this.llSensorList = llSensorList;
    this.tvBatchTime = tvBatchTime;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBatchDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBatchDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a given parent only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_batch_detail, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBatchDetailBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    // Only two lookups, llSensorList first. If both views are missing, the message names
    // llSensorList.
    missingId: {
      id = R.id.llSensorList;
      LinearLayout llSensorList = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llSensorList == null) {
        break missingId;
      }

      id = R.id.tvBatchTime;
      TextView tvBatchTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBatchTime == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException once both child
      // checks have passed.
      ScrollView root = (ScrollView) rootView;
      return new DialogBatchDetailBinding(root, llSensorList, tvBatchTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
