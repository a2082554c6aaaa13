/*
 * Inflates the sensor-config dialog layout and verifies its six TextInputEditText fields: lower
 * and upper bound, name, operator, standard size and workpiece name. inflate passes the new tree
 * to bind. bind checks each id in order and throws a NullPointerException naming the first field
 * it cannot find, so an incomplete layout fails as soon as it is bound.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennodex.sensordata.R;
import com.google.android.material.textfield.TextInputEditText;

import util.AtResponseParser;

/**
 * Sensor config dialog：workpiece name, standard size, upper/lower bound, sensor name, operator
 */
public final class DialogSensorConfigBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etLowerBound;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etOperator;

  @NonNull
  public final TextInputEditText etStandardSize;

  @NonNull
  public final TextInputEditText etUpperBound;

  @NonNull
  public final TextInputEditText etWorkpieceName;

  private DialogSensorConfigBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etLowerBound, @NonNull TextInputEditText etName,
      @NonNull TextInputEditText etOperator, @NonNull TextInputEditText etStandardSize,
      @NonNull TextInputEditText etUpperBound, @NonNull TextInputEditText etWorkpieceName) {
    this.rootView = rootView;
    this.etLowerBound = etLowerBound;
    this.etName = etName;
    this.etOperator = etOperator;
    this.etStandardSize = etStandardSize;
    this.etUpperBound = etUpperBound;
    this.etWorkpieceName = etWorkpieceName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the tree with no parent; the caller is responsible for placing the root.
   */
  @NonNull
  public static DialogSensorConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSensorConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned root is the dialog's own LinearLayout, sized by the
    // parent's layout params when a parent is given.
    View root = inflater.inflate(R.layout.dialog_sensor_config, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSensorConfigBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    // Fields are checked from etLowerBound through etWorkpieceName in id-name order. If etName and
    // etOperator were both missing, the break at etName would end the search and the error would
    // name etName only.
    missingId: {
      id = R.id.etLowerBound;
      TextInputEditText etLowerBound = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etLowerBound == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText etName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etOperator;
      TextInputEditText etOperator = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etOperator == null) {
        break missingId;
      }

      id = R.id.etStandardSize;
      TextInputEditText etStandardSize = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etStandardSize == null) {
        break missingId;
      }

      id = R.id.etUpperBound;
      TextInputEditText etUpperBound = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etUpperBound == null) {
        break missingId;
      }

      id = R.id.etWorkpieceName;
      TextInputEditText etWorkpieceName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etWorkpieceName == null) {
        break missingId;
      }

      // The dialog root must be a LinearLayout; otherwise ClassCastException is thrown here after
      // all six fields are found.
      LinearLayout root = (LinearLayout) rootView;
      return new DialogSensorConfigBinding(root, etLowerBound, etName, etOperator, etStandardSize,
          etUpperBound, etWorkpieceName);
    }
    // id still names the lookup that failed, so the message points directly at the missing field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
