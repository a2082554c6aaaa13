/*
 * Binds the realtime blocking overlay, a FrameLayout holding a hint and a message text view. It
 * keeps the root and the message view as public final fields, set once in the constructor. bind
 * casts the root first, then checks both children and throws naming the first missing one.
 */
package com.fennodex.sensordata.databinding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennodex.sensordata.R;

import util.AtResponseParser;

public final class ViewRealtimeBlockingBinding {
  /**
   * This is the same object as the view passed to bind, already cast, so callers can add or show
   * the overlay without casting again.
   */
  public final FrameLayout rootView;

  public final TextView blockingMessage;

  /** The same root and message view under the names the realtime tab's observer uses. */
  public final FrameLayout overlay;

  public final TextView overlayText;

  public ViewRealtimeBlockingBinding(FrameLayout rootView,
      TextView blockingMessage) {
    this.rootView = rootView;
    this.blockingMessage = blockingMessage;
    this.overlay = rootView;
    this.overlayText = blockingMessage;
  }

  public static ViewRealtimeBlockingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewRealtimeBlockingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_realtime_blocking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewRealtimeBlockingBinding bind(View rootView) {
    // The root cast comes first, so a root that is not a FrameLayout throws ClassCastException
    // before either child is checked.
    FrameLayout rootView1 = (FrameLayout) rootView;
    int id;
    missingId: {
      id = R.id.tvBlockingHint;
      TextView tvBlockingHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBlockingHint == null) {
        break missingId;
      }

      id = R.id.tvBlockingMessage;
      TextView tvBlockingMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBlockingMessage == null) {
        break missingId;
      }

      return new ViewRealtimeBlockingBinding(rootView1, tvBlockingMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
