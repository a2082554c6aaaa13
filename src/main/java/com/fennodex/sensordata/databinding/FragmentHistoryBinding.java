/*
 * Keeps direct references to the views of the fragment_history layout so callers do not have to
 * look them up again. inflate builds the view tree from R.layout.fragment_history, adds it to a
 * parent if asked, and hands the root to bind. bind finds each required child by ID through
 * AtResponseParser.findChildView. It then either builds the binding from all of them or throws
 * with the name of the first ID it could not find. All fields are final and set once in the
 * constructor, so a binding never changes after bind returns it.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.sensordata.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import util.AtResponseParser;

public final class FragmentHistoryBinding {
  /**
   * This is the same object that inflate produced and bind received, cast to LinearLayout, so it
   * is the view to give to whatever hosts this layout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout batchModeHeader;

  @NonNull
  public final View batchModeHeaderDivider;

  @NonNull
  public final MaterialButton btnCancelEdit;

  @NonNull
  public final MaterialButton btnDeleteSelected;

  @NonNull
  public final CheckBox cbSelectAll;

  @NonNull
  public final LinearLayout editToolbar;

  @NonNull
  public final View headerSensorDivider1;

  @NonNull
  public final View headerSensorDivider2;

  @NonNull
  public final View headerSensorDivider3;

  @NonNull
  public final View headerSensorDivider4;

  @NonNull
  public final View headerSensorDivider5;

  @NonNull
  public final View headerSensorDivider6;

  @NonNull
  public final View headerSensorDivider7;

  /**
   * historyList is read from R.id.rvHistoryList and historyTabs from R.id.rvHistoryTabs, so the
   * field names do not match the layout IDs.
   */
  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final RecyclerView historyTabs;

  @NonNull
  public final MaterialCardView standardValueCard;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshHistory;

  /**
   * headerSensor1 to headerSensor8 come from R.id.tvHeaderSensor1 to tvHeaderSensor8. There are
   * eight of these text views but only seven divider views, and each one is checked on its own.
   */
  @NonNull
  public final TextView headerSensor1;

  @NonNull
  public final TextView headerSensor2;

  @NonNull
  public final TextView headerSensor3;

  @NonNull
  public final TextView headerSensor4;

  @NonNull
  public final TextView headerSensor5;

  @NonNull
  public final TextView headerSensor6;

  @NonNull
  public final TextView headerSensor7;

  @NonNull
  public final TextView headerSensor8;

  /**
   * These two are bound from R.id.tvHistoryStandardValue and R.id.tvHistoryToleranceRange.
   */
  @NonNull
  public final TextView historyStandardValue;

  @NonNull
  public final TextView historyToleranceRange;

  /**
   * The same views under the names the history tab's classes use: the root, the pull-to-refresh
   * layout, the list, the header texts, the select-all box, the delete button whose label carries
   * the selection count, the edit bar, and the sensor-mode (tabs, standard-value card) and
   * batch-mode (header, divider) header parts.
   */
  public final LinearLayout root;
  public final SwipeRefreshLayout swipeRefresh;
  public final RecyclerView recyclerView;
  public final TextView standardValueText;
  public final TextView toleranceText;
  public final CheckBox selectAllCheckBox;
  public final MaterialButton deleteCountText;
  public final LinearLayout editBar;
  public final RecyclerView sensorHeader;
  public final MaterialCardView sensorFooter;
  public final LinearLayout batchHeader;
  public final View batchFooter;

  public FragmentHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout batchModeHeader, @NonNull View batchModeHeaderDivider,
      @NonNull MaterialButton btnCancelEdit, @NonNull MaterialButton btnDeleteSelected,
      @NonNull CheckBox cbSelectAll, @NonNull LinearLayout editToolbar,
      @NonNull View headerSensorDivider1, @NonNull View headerSensorDivider2,
      @NonNull View headerSensorDivider3, @NonNull View headerSensorDivider4,
      @NonNull View headerSensorDivider5, @NonNull View headerSensorDivider6,
      @NonNull View headerSensorDivider7, @NonNull RecyclerView historyList,
      @NonNull RecyclerView historyTabs, @NonNull MaterialCardView standardValueCard,
      @NonNull SwipeRefreshLayout swipeRefreshHistory, @NonNull TextView headerSensor1,
      @NonNull TextView headerSensor2, @NonNull TextView headerSensor3,
      @NonNull TextView headerSensor4, @NonNull TextView headerSensor5,
      @NonNull TextView headerSensor6, @NonNull TextView headerSensor7,
      @NonNull TextView headerSensor8, @NonNull TextView historyStandardValue,
      @NonNull TextView historyToleranceRange) {
    this.rootView = rootView;
    this.batchModeHeader = batchModeHeader;
    this.batchModeHeaderDivider = batchModeHeaderDivider;
    this.btnCancelEdit = btnCancelEdit;
    this.btnDeleteSelected = btnDeleteSelected;
    this.cbSelectAll = cbSelectAll;
    this.editToolbar = editToolbar;
    this.headerSensorDivider1 = headerSensorDivider1;
    this.headerSensorDivider2 = headerSensorDivider2;
    this.headerSensorDivider3 = headerSensorDivider3;
    this.headerSensorDivider4 = headerSensorDivider4;
    this.headerSensorDivider5 = headerSensorDivider5;
    this.headerSensorDivider6 = headerSensorDivider6;
    this.headerSensorDivider7 = headerSensorDivider7;
    this.historyList = historyList;
    this.historyTabs = historyTabs;
    this.standardValueCard = standardValueCard;
    this.swipeRefreshHistory = swipeRefreshHistory;
    this.headerSensor1 = headerSensor1;
    this.headerSensor2 = headerSensor2;
    this.headerSensor3 = headerSensor3;
    this.headerSensor4 = headerSensor4;
    this.headerSensor5 = headerSensor5;
    this.headerSensor6 = headerSensor6;
    this.headerSensor7 = headerSensor7;
    this.headerSensor8 = headerSensor8;
    this.historyStandardValue = historyStandardValue;
    this.historyToleranceRange = historyToleranceRange;
    this.root = rootView;
    this.swipeRefresh = swipeRefreshHistory;
    this.recyclerView = historyList;
    this.standardValueText = historyStandardValue;
    this.toleranceText = historyToleranceRange;
    this.selectAllCheckBox = cbSelectAll;
    this.deleteCountText = btnDeleteSelected;
    this.editBar = editToolbar;
    this.sensorHeader = historyTabs;
    this.sensorFooter = standardValueCard;
    this.batchHeader = batchModeHeader;
    this.batchFooter = batchModeHeaderDivider;
  }

  /**
   * With no parent, the inflater cannot create layout params for the root, so the root's layout_
   * attributes are not applied until the view is added somewhere else.
   */
  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. The parent, if any, is used only to build layout params, and
    // the view is added explicitly below. This way bind always gets the inflated root itself;
    // inflating with true would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent set to true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must contain every ID checked below, and its own type must be LinearLayout, because
   * the constructor call casts it.
   */
  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every break leaves this labeled block, skips the return, and falls through to the throw. At
    // that point id still holds the last ID assigned, which is the one that was not found.
    missingId: {
      // The lookups run in a fixed order. If several children are missing, only the first one in
      // this order is reported. For example, if both batchModeHeader and cbSelectAll are absent,
      // the message names only batchModeHeader.
      id = R.id.batchModeHeader;
      LinearLayout batchModeHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (batchModeHeader == null) {
        break missingId;
      }

      id = R.id.batchModeHeaderDivider;
      View batchModeHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (batchModeHeaderDivider == null) {
        break missingId;
      }

      id = R.id.btnCancelEdit;
      MaterialButton btnCancelEdit = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCancelEdit == null) {
        break missingId;
      }

      id = R.id.btnDeleteSelected;
      MaterialButton btnDeleteSelected = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelected == null) {
        break missingId;
      }

      id = R.id.cbSelectAll;
      CheckBox cbSelectAll = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbSelectAll == null) {
        break missingId;
      }

      id = R.id.editToolbar;
      LinearLayout editToolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (editToolbar == null) {
        break missingId;
      }

      id = R.id.headerSensorDivider1;
      View headerSensorDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (headerSensorDivider1 == null) {
        break missingId;
      }

      id = R.id.headerSensorDivider2;
      View headerSensorDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (headerSensorDivider2 == null) {
        break missingId;
      }

      id = R.id.headerSensorDivider3;
      View headerSensorDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (headerSensorDivider3 == null) {
        break missingId;
      }

      id = R.id.headerSensorDivider4;
      View headerSensorDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (headerSensorDivider4 == null) {
        break missingId;
      }

      id = R.id.headerSensorDivider5;
      View headerSensorDivider5 = ViewBindings.findChildViewById(rootView, id);
      if (headerSensorDivider5 == null) {
        break missingId;
      }

      id = R.id.headerSensorDivider6;
      View headerSensorDivider6 = ViewBindings.findChildViewById(rootView, id);
      if (headerSensorDivider6 == null) {
        break missingId;
      }

      id = R.id.headerSensorDivider7;
      View headerSensorDivider7 = ViewBindings.findChildViewById(rootView, id);
      if (headerSensorDivider7 == null) {
        break missingId;
      }

      // The layout ID has an rv prefix that the field name historyList does not have.
      id = R.id.rvHistoryList;
      RecyclerView historyList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.rvHistoryTabs;
      RecyclerView historyTabs = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (historyTabs == null) {
        break missingId;
      }

      id = R.id.standardValueCard;
      MaterialCardView standardValueCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (standardValueCard == null) {
        break missingId;
      }

      id = R.id.swipeRefreshHistory;
      SwipeRefreshLayout swipeRefreshHistory = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshHistory == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor1;
      TextView headerSensor1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor1 == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor2;
      TextView headerSensor2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor2 == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor3;
      TextView headerSensor3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor3 == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor4;
      TextView headerSensor4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor4 == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor5;
      TextView headerSensor5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor5 == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor6;
      TextView headerSensor6 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor6 == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor7;
      TextView headerSensor7 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor7 == null) {
        break missingId;
      }

      id = R.id.tvHeaderSensor8;
      TextView headerSensor8 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerSensor8 == null) {
        break missingId;
      }

      id = R.id.tvHistoryStandardValue;
      TextView historyStandardValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyStandardValue == null) {
        break missingId;
      }

      id = R.id.tvHistoryToleranceRange;
      TextView historyToleranceRange = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyToleranceRange == null) {
        break missingId;
      }

      // The root cast runs only after all 27 lookups pass. A root that is not a LinearLayout
      // therefore fails with ClassCastException, not with the missing-view message.
      return new FragmentHistoryBinding((LinearLayout) rootView, batchModeHeader,
          batchModeHeaderDivider, btnCancelEdit, btnDeleteSelected, cbSelectAll, editToolbar,
          headerSensorDivider1, headerSensorDivider2, headerSensorDivider3, headerSensorDivider4,
          headerSensorDivider5, headerSensorDivider6, headerSensorDivider7, historyList,
          historyTabs, standardValueCard, swipeRefreshHistory, headerSensor1, headerSensor2,
          headerSensor3, headerSensor4, headerSensor5, headerSensor6, headerSensor7, headerSensor8,
          historyStandardValue, historyToleranceRange);
    }
    // getResourceName turns the integer ID into its full package:type/entry form. For example, if
    // the cbSelectAll lookup returned null, id equals R.id.cbSelectAll and the message ends in
    // ":id/cbSelectAll".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so it needs no declaration and passes straight out of
    // both inflate overloads to their caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
