/*
 * Inflates the settings layout and wraps its views in final typed fields, so an activity can reach
 * the save button, the three EditText inputs, the acquisition-mode radio group and its two
 * buttons, the keep-screen-on switch, the toolbar and the language row without repeated lookups.
 * Callers either use inflate, which builds the view tree and passes it on to bind, or call bind
 * directly on a tree that already exists. bind checks every required child by id before it calls
 * the constructor. A binding obtained through inflate or bind therefore always has every field set
 * to a real view.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fennodex.sensordata.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import util.AtResponseParser;

/**
 * Instances never change after construction: each field is assigned exactly once in the
 * constructor and never reassigned.
 */
public final class ActivitySettingsBinding {
  /**
   * Root of the inflated layout; bind casts the passed view to ConstraintLayout, so a tree with a
   * different root type fails with ClassCastException, but only after all child lookups have
   * succeeded.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final EditText etAcquisitionInterval;

  @NonNull
  public final EditText etMaxExportRows;

  @NonNull
  public final EditText etStorageInterval;

  @NonNull
  public final LinearLayout layoutLanguage;

  @NonNull
  public final RadioButton rbAcquisitionLinked;

  @NonNull
  public final RadioButton rbAcquisitionSingle;

  @NonNull
  public final RadioGroup rgAcquisitionMode;

  @NonNull
  public final SwitchCompat switchKeepScreenOn;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCurrentLanguage;

  /** The same views under the names the settings screen's listeners use. */
  public final EditText etInterval;

  public final EditText etMaxRows;

  public final SwitchCompat switchEnabled;

  public final TextView languageText;

  public ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnSave, @NonNull EditText etAcquisitionInterval,
      @NonNull EditText etMaxExportRows, @NonNull EditText etStorageInterval,
      @NonNull LinearLayout layoutLanguage, @NonNull RadioButton rbAcquisitionLinked,
      @NonNull RadioButton rbAcquisitionSingle, @NonNull RadioGroup rgAcquisitionMode,
      @NonNull SwitchCompat switchKeepScreenOn, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvCurrentLanguage) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.etAcquisitionInterval = etAcquisitionInterval;
    this.etMaxExportRows = etMaxExportRows;
    this.etStorageInterval = etStorageInterval;
    this.layoutLanguage = layoutLanguage;
    this.rbAcquisitionLinked = rbAcquisitionLinked;
    this.rbAcquisitionSingle = rbAcquisitionSingle;
    this.rgAcquisitionMode = rgAcquisitionMode;
    this.switchKeepScreenOn = switchKeepScreenOn;
    this.toolbar = toolbar;
    this.tvCurrentLanguage = tvCurrentLanguage;
    this.etInterval = etAcquisitionInterval;
    this.etMaxRows = etMaxExportRows;
    this.switchEnabled = switchKeepScreenOn;
    this.languageText = tvCurrentLanguage;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and is attached nowhere;
   * the caller must place binding.rootView itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot. A given parent only supplies layout params here, and
    // attaching is done separately below, so the value returned is the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes this line throw NullPointerException, so a
      // parent must be supplied whenever attachment is requested.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    // Any failed lookup breaks to the end of this label and skips the return. id always holds the
    // id being tried, so after a break it names the first missing view. For example, if btnSave is
    // absent, id stays R.id.btnSave and the ten lookups after it never run.
    missingId: {
      id = R.id.appBarLayout;
      // appBarLayout has to be present for bind to succeed, even though the binding keeps no field
      // for it.
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etAcquisitionInterval;
      EditText etAcquisitionInterval = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etAcquisitionInterval == null) {
        break missingId;
      }

      id = R.id.etMaxExportRows;
      EditText etMaxExportRows = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etMaxExportRows == null) {
        break missingId;
      }

      id = R.id.etStorageInterval;
      EditText etStorageInterval = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etStorageInterval == null) {
        break missingId;
      }

      id = R.id.layoutLanguage;
      LinearLayout layoutLanguage = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutLanguage == null) {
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

      id = R.id.rgAcquisitionMode;
      RadioGroup rgAcquisitionMode = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (rgAcquisitionMode == null) {
        break missingId;
      }

      id = R.id.switchKeepScreenOn;
      SwitchCompat switchKeepScreenOn = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (switchKeepScreenOn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCurrentLanguage;
      TextView tvCurrentLanguage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentLanguage == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null, so every constructor argument is a
      // real view.
      return new ActivitySettingsBinding((ConstraintLayout) rootView, btnSave,
          etAcquisitionInterval, etMaxExportRows, etStorageInterval, layoutLanguage,
          rbAcquisitionLinked, rbAcquisitionSingle, rgAcquisitionMode, switchKeepScreenOn, toolbar,
          tvCurrentLanguage);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message, for
    // example a name ending in id/toolbar when the toolbar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind never returns null, so callers need no null
    // check on its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
