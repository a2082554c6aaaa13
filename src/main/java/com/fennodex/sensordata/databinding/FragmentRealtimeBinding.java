/*
 * Keeps references to the views of the fragment_realtime layout, including a nested binding for
 * its blocking overlay. inflate builds the tree from R.layout.fragment_realtime and passes the
 * root to bind. bind checks each required child in a fixed order and throws with the resource name
 * of the first one missing, or else builds this immutable holder.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.ui.main.widget.ProgressButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import util.AtResponseParser;

public final class FragmentRealtimeBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /** The same root under the name RealtimeFragment returns it by. */
  public final ConstraintLayout rootLayout;

  /**
   * This field is a nested binding, not a view. bind builds it from the view with ID
   * R.id.blockingOverlayRoot.
   */
  @NonNull
  public final ViewRealtimeBlockingBinding blockingOverlay;

  @NonNull
  public final MaterialButton btnManualAcquire;

  @NonNull
  public final ProgressButton btnMeasurementControl;

  /**
   * The field is typed MaterialButton, so the layout must place a MaterialButton, or a subclass of
   * it, at R.id.cbAutoMode; anything else causes a ClassCastException inside bind.
   */
  @NonNull
  public final MaterialButton cbAutoMode;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final LinearLayout homeActionButtons;

  /**
   * This is bound from R.id.rvSensorCards.
   */
  @NonNull
  public final RecyclerView sensorCardList;

  public FragmentRealtimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewRealtimeBlockingBinding blockingOverlay,
      @NonNull MaterialButton btnManualAcquire,
      @NonNull ProgressButton btnMeasurementControl, @NonNull MaterialButton cbAutoMode,
      @NonNull LinearLayout emptyState, @NonNull LinearLayout homeActionButtons,
      @NonNull RecyclerView sensorCardList) {
    this.rootView = rootView;
    this.rootLayout = rootView;
    this.blockingOverlay = blockingOverlay;
    this.btnManualAcquire = btnManualAcquire;
    this.btnMeasurementControl = btnMeasurementControl;
    this.cbAutoMode = cbAutoMode;
    this.emptyState = emptyState;
    this.homeActionButtons = homeActionButtons;
    this.sensorCardList = sensorCardList;
  }

  @NonNull
  public static FragmentRealtimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRealtimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the explicit addView below keeps the returned
    // root as the inflated view, not the parent. Passing true for attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_realtime, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRealtimeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.blockingOverlayRoot;
      // A null here means the overlay root itself is missing. Checks on the overlay's own children
      // are left to ViewRealtimeBlockingBinding.bind, which is called only after this null check
      // passes.
      View blockingOverlayRoot = ViewBindings.findChildViewById(rootView, id);
      if (blockingOverlayRoot == null) {
        break missingId;
      }
      // The nested bind runs before any of the remaining lookups. Anything it throws therefore
      // comes out ahead of a missing-view error from a later ID in this method.
      ViewRealtimeBlockingBinding blockingOverlay = ViewRealtimeBlockingBinding.bind(blockingOverlayRoot);

      id = R.id.btnManualAcquire;
      MaterialButton btnManualAcquire = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnManualAcquire == null) {
        break missingId;
      }

      id = R.id.btnMeasurementControl;
      ProgressButton btnMeasurementControl = (ProgressButton) ViewBindings.findChildViewById(rootView, id);
      if (btnMeasurementControl == null) {
        break missingId;
      }

      id = R.id.cbAutoMode;
      MaterialButton cbAutoMode = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (cbAutoMode == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.homeActionButtons;
      LinearLayout homeActionButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (homeActionButtons == null) {
        break missingId;
      }

      id = R.id.rvSensorCards;
      RecyclerView sensorCardList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (sensorCardList == null) {
        break missingId;
      }

      id = R.id.switchAcquisitionMode;
      SwitchMaterial switchAcquisitionMode = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (switchAcquisitionMode == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. The cast runs only after every lookup above has
      // succeeded.
      return new FragmentRealtimeBinding((ConstraintLayout) rootView, blockingOverlay,
          btnManualAcquire, btnMeasurementControl, cbAutoMode, emptyState, homeActionButtons,
          sensorCardList);
    }
    // As an example, a missing R.id.emptyState gives a message ending in ":id/emptyState".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
