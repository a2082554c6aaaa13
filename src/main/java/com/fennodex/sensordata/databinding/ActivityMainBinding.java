/*
 * Holds typed references to the views of the activity_main layout. These are the toolbar with its
 * trailing action area, the scan and reset-devices entries, the delete, export and settings icons,
 * a status bar with connected-count and version text, and the bottom tab navigation. inflate
 * builds the layout and passes its root to bind. bind checks eighteen ids in a fixed order and
 * only then constructs the object; if a view is absent, it throws with that view's resource name.
 * Six of the checked views must exist but are not exposed as fields.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fennodex.sensordata.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import util.AtResponseParser;

public final class ActivityMainBinding {
  /**
   * The root is a ConstraintLayout. bind casts to it, so changing the layout's root type makes
   * bind fail with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivExport;

  @NonNull
  public final ImageView ivSettings;

  /**
   * The reset-devices and scan entries are exposed as their container layouts. Their icon and
   * label children are checked in bind but not kept.
   */
  @NonNull
  public final LinearLayout layoutResetDevices;

  @NonNull
  public final LinearLayout layoutScan;

  @NonNull
  public final LinearLayout layoutToolbarEnd;

  @NonNull
  public final BottomNavigationView mainTabNav;

  @NonNull
  public final LinearLayout statusBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvConnectedCount;

  /**
   * The same views under the names the main screen's callbacks use: the bottom navigation, the
   * connected-count text, the realtime toolbar group and its three controls (reset, scan,
   * settings).
   */
  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final TextView connectedCountText;

  @NonNull
  public final LinearLayout realtimeControls;

  @NonNull
  public final LinearLayout primaryActionButton;

  @NonNull
  public final LinearLayout secondaryActionButton;

  @NonNull
  public final ImageView tertiaryActionButton;

  @NonNull
  public final TextView tvVersion;

  public ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivDelete,
      @NonNull ImageView ivExport, @NonNull ImageView ivSettings,
      @NonNull LinearLayout layoutResetDevices, @NonNull LinearLayout layoutScan,
      @NonNull LinearLayout layoutToolbarEnd, @NonNull BottomNavigationView mainTabNav,
      @NonNull LinearLayout statusBar, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvConnectedCount, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivExport = ivExport;
    this.ivSettings = ivSettings;
    this.layoutResetDevices = layoutResetDevices;
    this.layoutScan = layoutScan;
    this.layoutToolbarEnd = layoutToolbarEnd;
    this.mainTabNav = mainTabNav;
    this.statusBar = statusBar;
    this.toolbar = toolbar;
    this.tvConnectedCount = tvConnectedCount;
    this.bottomNavigation = mainTabNav;
    this.connectedCountText = tvConnectedCount;
    this.realtimeControls = layoutToolbarEnd;
    this.primaryActionButton = layoutResetDevices;
    this.secondaryActionButton = layoutScan;
    this.tertiaryActionButton = ivSettings;
    this.tvVersion = tvVersion;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the root's layout parameters come only from
    // the layout itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so bind always receives the inflated root. The
    // manual addView below throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // fragmentContainer is checked for presence only and is not stored, so code that needs it
      // has to find it from rootView separately.
      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // ivBleIcon is likewise required but not stored. The same holds for ivResetDevices, ivScan,
      // tvBleStatus, tvResetDevices and tvScan below.
      id = R.id.ivBleIcon;
      ImageView ivBleIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBleIcon == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivExport;
      ImageView ivExport = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivExport == null) {
        break missingId;
      }

      id = R.id.ivResetDevices;
      ImageView ivResetDevices = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivResetDevices == null) {
        break missingId;
      }

      id = R.id.ivScan;
      ImageView ivScan = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.ivSettings;
      ImageView ivSettings = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.layoutResetDevices;
      LinearLayout layoutResetDevices = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutResetDevices == null) {
        break missingId;
      }

      id = R.id.layoutScan;
      LinearLayout layoutScan = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutScan == null) {
        break missingId;
      }

      id = R.id.layoutToolbarEnd;
      LinearLayout layoutToolbarEnd = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarEnd == null) {
        break missingId;
      }

      id = R.id.mainTabNav;
      BottomNavigationView mainTabNav = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (mainTabNav == null) {
        break missingId;
      }

      id = R.id.statusBar;
      LinearLayout statusBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvBleStatus;
      TextView tvBleStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBleStatus == null) {
        break missingId;
      }

      id = R.id.tvConnectedCount;
      TextView tvConnectedCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConnectedCount == null) {
        break missingId;
      }

      id = R.id.tvResetDevices;
      TextView tvResetDevices = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvResetDevices == null) {
        break missingId;
      }

      id = R.id.tvScan;
      TextView tvScan = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvScan == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Only the twelve views passed here are retained. Reaching this line means all eighteen
      // lookups succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, ivDelete, ivExport, ivSettings,
          layoutResetDevices, layoutScan, layoutToolbarEnd, mainTabNav, statusBar, toolbar,
          tvConnectedCount, tvVersion);
    }
    // id still holds the value set just before the failing lookup. For example, if ivExport is
    // absent, the message names ivExport and the later ids are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
