/*
 * Wraps the views of the export-result bottom sheet in typed fields: a LinearLayout root, four
 * MaterialButtons and three TextViews meant for the file's name, path and size. inflate builds the
 * view tree and delegates to bind. bind looks up each required child by id and stops with a
 * NullPointerException that names the first one missing, so a returned binding never holds a null
 * field.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennodex.sensordata.R;
import com.google.android.material.button.MaterialButton;

import util.AtResponseParser;

/**
 * Export result bottom sheet binding：export done，show file path and actions
 */
public final class BottomSheetExportResultBinding {
  /**
   * bind casts the root to LinearLayout only after every child lookup succeeds, so a wrong root
   * type surfaces as ClassCastException rather than as a missing-view error.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnOpenFile;

  @NonNull
  public final MaterialButton btnOpenFolder;

  @NonNull
  public final MaterialButton btnShareFile;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFilePath;

  @NonNull
  public final TextView tvFileSize;

  /**
   * Only assigns the references; bind is the path that guarantees they are non-null and belong to
   * this layout.
   */
  public BottomSheetExportResultBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClose, @NonNull MaterialButton btnOpenFile,
      @NonNull MaterialButton btnOpenFolder, @NonNull MaterialButton btnShareFile,
      @NonNull TextView tvFileName, @NonNull TextView tvFilePath, @NonNull TextView tvFileSize) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnOpenFile = btnOpenFile;
    this.btnOpenFolder = btnOpenFolder;
    this.btnShareFile = btnShareFile;
    this.tvFileName = tvFileName;
    this.tvFilePath = tvFilePath;
    this.tvFileSize = tvFileSize;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetExportResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetExportResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a given parent only shapes the root's layout params, and the
    // returned view is the sheet's own root.
    View root = inflater.inflate(R.layout.bottom_sheet_export_result, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetExportResultBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out to the error below.
    int id;
    // Lookups run in id-name order, which decides which id is reported when several views are
    // missing. With btnOpenFile and tvFileSize both absent, for example, the loop breaks at
    // btnOpenFile, and tvFileSize is never checked.
    missingId: {
      id = R.id.btnClose;
      MaterialButton btnClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnOpenFile;
      MaterialButton btnOpenFile = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOpenFile == null) {
        break missingId;
      }

      id = R.id.btnOpenFolder;
      MaterialButton btnOpenFolder = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnOpenFolder == null) {
        break missingId;
      }

      id = R.id.btnShareFile;
      MaterialButton btnShareFile = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnShareFile == null) {
        break missingId;
      }

      id = R.id.tvExportTitle;
      // tvExportTitle must exist for bind to succeed, even though no field of the binding refers
      // to it.
      TextView tvExportTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvExportTitle == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvFilePath;
      TextView tvFilePath = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFilePath == null) {
        break missingId;
      }

      id = R.id.tvFileSize;
      TextView tvFileSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFileSize == null) {
        break missingId;
      }

      return new BottomSheetExportResultBinding((LinearLayout) rootView, btnClose, btnOpenFile,
          btnOpenFolder, btnShareFile, tvFileName, tvFilePath, tvFileSize);
    }
    // id still holds the failing lookup's id here, because every break happens right after that id
    // was assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
