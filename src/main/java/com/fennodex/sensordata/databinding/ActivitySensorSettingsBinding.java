/*
 * Holds typed references to the views of the activity_sensor_settings layout: text fields for
 * sensor id, workpiece name, standard dimension, upper and lower tolerance and operator, plus a
 * save button and the toolbar. inflate builds the layout and passes its root to bind. bind
 * verifies each required child by id in a fixed order and throws, naming the first one that is
 * absent. An instance is constructed only after every lookup succeeds, so its fields are never
 * null when it is obtained through bind or inflate.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fennodex.sensordata.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import util.AtResponseParser;

public final class ActivitySensorSettingsBinding {
  /**
   * The root is a ConstraintLayout. The cast in bind throws ClassCastException for any other root
   * type.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSaveSettings;

  /**
   * Nothing in this class parses the text of these fields. They are exposed as plain EditText
   * views.
   */
  @NonNull
  public final EditText etLowerTolerance;

  @NonNull
  public final EditText etOperator;

  @NonNull
  public final EditText etSensorId;

  @NonNull
  public final EditText etStandardDimension;

  @NonNull
  public final EditText etUpperTolerance;

  @NonNull
  public final EditText etWorkpieceName;

  @NonNull
  public final MaterialToolbar toolbar;

  /** The same views under the names the sensor settings listeners use. */
  public final EditText sensorNameText;

  public final EditText workpieceNameInput;

  public final EditText standardSizeInput;

  public final EditText upperBoundInput;

  public final EditText lowerBoundInput;

  public final EditText operatorInput;

  public final MaterialButton saveButton;

  public ActivitySensorSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSaveSettings, @NonNull EditText etLowerTolerance,
      @NonNull EditText etOperator, @NonNull EditText etSensorId,
      @NonNull EditText etStandardDimension, @NonNull EditText etUpperTolerance,
      @NonNull EditText etWorkpieceName, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnSaveSettings = btnSaveSettings;
    this.etLowerTolerance = etLowerTolerance;
    this.etOperator = etOperator;
    this.etSensorId = etSensorId;
    this.etStandardDimension = etStandardDimension;
    this.etUpperTolerance = etUpperTolerance;
    this.etWorkpieceName = etWorkpieceName;
    this.toolbar = toolbar;
    this.sensorNameText = etSensorId;
    this.workpieceNameInput = etWorkpieceName;
    this.standardSizeInput = etStandardDimension;
    this.upperBoundInput = etUpperTolerance;
    this.lowerBoundInput = etLowerTolerance;
    this.operatorInput = etOperator;
    this.saveButton = btnSaveSettings;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySensorSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySensorSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root is returned rather than the parent. Attaching is
    // done manually and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sensor_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySensorSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the throw below, with id set to the view that
    // was missing.
    missingId: {
      // appBarLayout and, further down, cardContent are required to exist but are not stored, so
      // they act only as checks on the layout.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnSaveSettings;
      MaterialButton btnSaveSettings = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSettings == null) {
        break missingId;
      }

      id = R.id.cardContent;
      MaterialCardView cardContent = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.etLowerTolerance;
      EditText etLowerTolerance = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etLowerTolerance == null) {
        break missingId;
      }

      id = R.id.etOperator;
      EditText etOperator = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etOperator == null) {
        break missingId;
      }

      id = R.id.etSensorId;
      EditText etSensorId = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etSensorId == null) {
        break missingId;
      }

      id = R.id.etStandardDimension;
      EditText etStandardDimension = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etStandardDimension == null) {
        break missingId;
      }

      id = R.id.etUpperTolerance;
      EditText etUpperTolerance = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etUpperTolerance == null) {
        break missingId;
      }

      id = R.id.etWorkpieceName;
      EditText etWorkpieceName = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etWorkpieceName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. appBarLayout and cardContent are dropped here.
      return new ActivitySensorSettingsBinding((ConstraintLayout) rootView, btnSaveSettings,
          etLowerTolerance, etOperator, etSensorId, etStandardDimension, etUpperTolerance,
          etWorkpieceName, toolbar);
    }
    // getResourceName turns the numeric id into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
