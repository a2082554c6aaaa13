/*
 * Holds the views of one item_sensor_card row, looked up once when the holder is created so that
 * binding does not search the layout again. The root view must be a MaterialCardView, because it
 * is cast directly. SensorCardAdapter fills these views on every bind.
 */
package app.sensor.callbacks;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennodex.sensordata.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.recycler.BaseViewHolder;

public final class SensorCardViewHolder extends BaseViewHolder {

  public final MaterialCardView card;
  public final TextView sensorName;
  public final TextView value;
  public final TextView unit;
  public final TextView lowerBound;
  public final TextView standardValue;
  public final TextView upperBound;
  public final TextView sensorId;
  public final View statusDot;
  public final MaterialButton connectButton;
  public final View clearButton;
  public final View settingsButton;
  public final ImageButton offlineWarning;
  public final TextView offlineHint;

  /**
   * Created by the adapter the first time this holder shows its offline warning. It is then reused
   * across later binds, so each recycled holder has at most one pulse animation.
   */
  public ObjectAnimator pulseAnimator;

  public SensorCardViewHolder(View itemView) {
    super(itemView);
    this.card = (MaterialCardView) itemView;
    this.sensorName = (TextView) itemView.findViewById(R.id.tvSensorName);
    this.value = (TextView) itemView.findViewById(R.id.tvValue);
    this.unit = (TextView) itemView.findViewById(R.id.tvUnit);
    this.lowerBound = (TextView) itemView.findViewById(R.id.tvLowerBound);
    this.standardValue = (TextView) itemView.findViewById(R.id.tvStandardValue);
    this.upperBound = (TextView) itemView.findViewById(R.id.tvUpperBound);
    this.sensorId = (TextView) itemView.findViewById(R.id.tvId);
    this.statusDot = (View) itemView.findViewById(R.id.statusDot);
    this.connectButton = (MaterialButton) itemView.findViewById(R.id.btnConnect);
    this.clearButton = (View) itemView.findViewById(R.id.btnClear);
    this.settingsButton = (View) itemView.findViewById(R.id.btnSettings);
    this.offlineWarning = (ImageButton) itemView.findViewById(R.id.btnOfflineWarning);
    this.offlineHint = (TextView) itemView.findViewById(R.id.tvOfflineHint);
  }
}
