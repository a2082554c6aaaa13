/*
 * Inflates the acquisition-settings dialog layout and confirms that its required children are
 * present. These are two radio groups, each with a pair of buttons, their two description texts,
 * and the scan-timeout row, seek bar and label. inflate hands the new tree to bind. bind checks
 * eleven ids in a fixed order and throws a NullPointerException naming the first one it cannot
 * find.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennodex.sensordata.R;

import util.AtResponseParser;

/**
 * acquisition settings dialog：discovery mode, acquisition mode and scan timeout
 */
public final class DialogAcquisitionSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout llScanTimeout;

  @NonNull
  public final RadioButton rbAcquisitionLinked;

  @NonNull
  public final RadioButton rbAcquisitionSingle;

  @NonNull
  public final RadioButton rbDiscoveryLinked;

  @NonNull
  public final RadioButton rbDiscoverySingle;

  @NonNull
  public final RadioGroup rgAcquisitionMode;

  @NonNull
  public final RadioGroup rgDiscoveryMode;

  @NonNull
  public final SeekBar sbScanTimeout;

  @NonNull
  public final TextView tvAcquisitionModeDesc;

  @NonNull
  public final TextView tvDiscoveryModeDesc;

  @NonNull
  public final TextView tvScanTimeout;

  private DialogAcquisitionSettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout llScanTimeout, @NonNull RadioButton rbAcquisitionLinked,
      @NonNull RadioButton rbAcquisitionSingle, @NonNull RadioButton rbDiscoveryLinked,
      @NonNull RadioButton rbDiscoverySingle, @NonNull RadioGroup rgAcquisitionMode,
      @NonNull RadioGroup rgDiscoveryMode, @NonNull SeekBar sbScanTimeout,
      @NonNull TextView tvAcquisitionModeDesc, @NonNull TextView tvDiscoveryModeDesc,
      @NonNull TextView tvScanTimeout) {
    this.rootView = rootView;
    this.llScanTimeout = llScanTimeout;
    this.rbAcquisitionLinked = rbAcquisitionLinked;
    this.rbAcquisitionSingle = rbAcquisitionSingle;
    this.rbDiscoveryLinked = rbDiscoveryLinked;
    this.rbDiscoverySingle = rbDiscoverySingle;
    this.rgAcquisitionMode = rgAcquisitionMode;
    this.rgDiscoveryMode = rgDiscoveryMode;
    this.sbScanTimeout = sbScanTimeout;
    this.tvAcquisitionModeDesc = tvAcquisitionModeDesc;
    this.tvDiscoveryModeDesc = tvDiscoveryModeDesc;
    this.tvScanTimeout = tvScanTimeout;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is built without container layout params and left unattached
   * for the caller to place.
   */
  @NonNull
  public static DialogAcquisitionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAcquisitionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, is used only to generate layout params; attaching happens in the
    // next step so that root stays the dialog's own top view.
    View root = inflater.inflate(R.layout.dialog_acquisition_settings, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAcquisitionSettingsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    // Each lookup assigns id before searching, so a break leaves id pointing at the first missing
    // view. If rbDiscoveryLinked were missing, the three lookups before it would have passed and
    // the message would name rbDiscoveryLinked.
    missingId: {
      id = R.id.llScanTimeout;
      LinearLayout llScanTimeout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llScanTimeout == null) {
        break missingId;
      }

      id = R.id.rbAcquisitionLinked;
      RadioButton rbAcquisitionLinked = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbAcquisitionLinked == null) {
        break missingId;
      }

      id = R.id.rbAcquisitionSingle;
      RadioButton rbAcquisitionSingle = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbAcquisitionSingle == null) {
        break missingId;
      }

      id = R.id.rbDiscoveryLinked;
      RadioButton rbDiscoveryLinked = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbDiscoveryLinked == null) {
        break missingId;
      }

      id = R.id.rbDiscoverySingle;
      RadioButton rbDiscoverySingle = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (rbDiscoverySingle == null) {
        break missingId;
      }

      id = R.id.rgAcquisitionMode;
      RadioGroup rgAcquisitionMode = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (rgAcquisitionMode == null) {
        break missingId;
      }

      id = R.id.rgDiscoveryMode;
      RadioGroup rgDiscoveryMode = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (rgDiscoveryMode == null) {
        break missingId;
      }

      id = R.id.sbScanTimeout;
      SeekBar sbScanTimeout = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (sbScanTimeout == null) {
        break missingId;
      }

      id = R.id.tvAcquisitionModeDesc;
      TextView tvAcquisitionModeDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAcquisitionModeDesc == null) {
        break missingId;
      }

      id = R.id.tvDiscoveryModeDesc;
      TextView tvDiscoveryModeDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDiscoveryModeDesc == null) {
        break missingId;
      }

      id = R.id.tvScanTimeout;
      TextView tvScanTimeout = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvScanTimeout == null) {
        break missingId;
      }

      // Requires the layout's top element to be a ScrollView; any other root throws
      // ClassCastException here, after all eleven child checks have passed.
      ScrollView root = (ScrollView) rootView;
      return new DialogAcquisitionSettingsBinding(root, llScanTimeout, rbAcquisitionLinked,
          rbAcquisitionSingle, rbDiscoveryLinked, rbDiscoverySingle, rgAcquisitionMode,
          rgDiscoveryMode, sbScanTimeout, tvAcquisitionModeDesc, tvDiscoveryModeDesc,
          tvScanTimeout);
    }
    // Resolves the numeric id into a readable resource name so the exception message identifies
    // the view by its XML id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
