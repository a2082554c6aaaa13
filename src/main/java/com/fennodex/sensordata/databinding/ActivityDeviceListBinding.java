/*
 * Holds typed references to the views of the activity_device_list layout, so callers reach the
 * scan button, progress bar, status text, device list, empty-state panel and toolbar without
 * repeated lookups. inflate builds the layout and hands its root to bind. bind looks up each
 * required child by id and throws with the resource name of the first one missing. The constructor
 * does not check its arguments, so instances obtained through inflate or bind are the ones
 * guaranteed to hold every view.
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

import com.fennodex.sensordata.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import util.AtResponseParser;

public final class ActivityDeviceListBinding {
  /**
   * This is the layout's top-level view. bind casts the root it receives to LinearLayout, so a
   * layout with a different root type fails there with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ProgressBar progressScanning;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvScanStatus;

  /** The same views under the names the device list's observer uses. */
  public final LinearLayout layoutEmpty;

  public final ProgressBar progressScan;

  public ActivityDeviceListBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnScan,
      @NonNull LinearLayout emptyState, @NonNull ProgressBar progressScanning,
      @NonNull RecyclerView rvDevices, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvScanStatus) {
    this.rootView = rootView;
    this.btnScan = btnScan;
    this.emptyState = emptyState;
    this.progressScanning = progressScanning;
    this.rvDevices = rvDevices;
    this.toolbar = toolbar;
    this.tvScanStatus = tvScanStatus;
    this.layoutEmpty = emptyState;
    this.progressScan = progressScanning;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view itself afterwards. Passing parent still
    // lets the inflater build matching layout parameters. If attachToParent is true and parent is
    // null, the call to addView throws.
    View root = inflater.inflate(R.layout.activity_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break out of this labelled block leaves id
    // naming the first child not found, in the order listed.
    missingId: {
      id = R.id.btnScan;
      MaterialButton btnScan = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.progressScanning;
      ProgressBar progressScanning = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressScanning == null) {
        break missingId;
      }

      id = R.id.rvDevices;
      RecyclerView rvDevices = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvScanStatus;
      TextView tvScanStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvScanStatus == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. Every view found is kept, so this layout has
      // no child that is checked without also being exposed.
      return new ActivityDeviceListBinding((LinearLayout) rootView, btnScan, emptyState,
          progressScanning, rvDevices, toolbar, tvScanStatus);
    }
    // Turns the numeric id into its resource name so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
