/*
 * Holds one history row's views for HistoryAdapter. Each TextView and the status indicator are
 * looked up by ID once, at construction.
 */
package app.history;

import android.view.View;
import android.widget.TextView;

import com.fennodex.sensordata.R;
import com.google.android.material.card.MaterialCardView;

import app.recycler.BaseViewHolder;

public final class SensorViewHolder extends BaseViewHolder {
   public final HistoryAdapter adapter;
   public final TextView status;
   public final TextView mode;
   public final TextView value;
   public final TextView bounds;
   public final TextView sensorId;
   public final TextView timestamp;
   public final View statusIndicator;

   public SensorViewHolder(HistoryAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      // The root view must be a MaterialCardView and each ID must point to a TextView, or
      // construction throws ClassCastException; a missing ID leaves that field null.
      MaterialCardView card = (MaterialCardView) view;
      this.timestamp = (TextView) view.findViewById(R.id.tvTimestamp);
      this.sensorId = (TextView) view.findViewById(R.id.tvSensorId);
      this.value = (TextView) view.findViewById(R.id.tvValue);
      this.bounds = (TextView) view.findViewById(R.id.tvBounds);
      this.status = (TextView) view.findViewById(R.id.tvStatus);
      this.mode = (TextView) view.findViewById(R.id.tvMode);
      this.statusIndicator = view.findViewById(R.id.statusIndicator);
   }
}
