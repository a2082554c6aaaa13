/*
 * Binds each SensorInfo in items to a sensor card showing its name, live value, tolerance bounds,
 * ID and connection status. The connection state decides the connect button's label and whether it
 * is enabled, the status dot color, and whether a pulsing offline warning replaces the value text.
 * Taps, the long press, the settings button, the clear button and the connect button get listeners
 * carrying the device and an action code. items must be set before the list is laid out.
 */
package app.sensor.callbacks;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.ConnectionState;

import app.broadcast.ColorResolver;
import app.history.HistoryLongClickListener;
import app.recycler.BaseRecyclerAdapter;
import app.recycler.BaseViewHolder;
import app.sensor.ui.SensorNameUtils;
import ui.history.RealtimeActions;

import java.util.ArrayList;
import java.util.Locale;

public final class SensorCardAdapter extends BaseRecyclerAdapter {
  public RealtimeActions actionListener;
  public ArrayList items;

  @Override
  public final BaseViewHolder onCreateViewHolder(RecyclerView parent) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_sensor_card, parent, false);
    return new SensorCardViewHolder(view);
  }

  @Override
  public final void onBindViewHolder(BaseViewHolder holder, int position) {
    SensorCardViewHolder viewHolder = (SensorCardViewHolder) holder;
    SensorInfo device = (SensorInfo) items.get(position);

    String displayName;
    // The name comes from the first available source: a trimmed non-blank customName, then a valid
    // MAC in address, then a name resolved from defaultName and sensorKey.
    if (device.customName != null && !device.customName.trim().isEmpty()) {
      displayName = device.customName.trim();
    } else if (SensorNameUtils.isValidMac(device.address)) {
      displayName = SensorNameUtils.trimOrEmpty(device.address);
    } else {
      displayName =
          SensorNameUtils.resolveSensorName(
              viewHolder.sensorName.getContext(), device.defaultName, device.sensorKey);
    }
    viewHolder.sensorName.setText(displayName);

    // The unit label comes from displayAddress, falling back to the value_unit string. The same
    // text later picks five decimals for "in" and is appended to every bound.
    String unitText =
        (device.displayAddress != null && !device.displayAddress.isEmpty())
            ? device.displayAddress
            : viewHolder.itemView.getContext().getString(R.string.value_unit);
    viewHolder.unit.setText(unitText);

    // Text in deviceClass is shown in place of the numeric sample. Otherwise sampleValue is
    // formatted, e.g. 0.1234 becomes "0.123".
    if (device.deviceClass != null && !device.deviceClass.isEmpty()) {
      viewHolder.value.setText(SensorNameUtils.normalizeMac(device.deviceClass));
    } else {
      String valuePattern = "in".equals(unitText) ? "%.5f" : "%.3f";
      viewHolder.value.setText(String.format(valuePattern, device.sampleValue));
    }

    int statusColorRes = device.statusColor;
    // A statusColor of 0 counts as unset and is replaced by the tolerance_normal color. The chosen
    // color is then used as a color int for both the value text and the card stroke.
    if (statusColorRes == 0) {
      statusColorRes =
          ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.tolerance_normal);
    }
    viewHolder.value.setTextColor(statusColorRes);

    viewHolder.card.setStrokeColor(statusColorRes);

    // A null bound or standard value shows a dash string instead. Upper uses %+.2f so it always
    // carries a sign: 0.05 mm gives "+0.05 mm", while lower 0.05 gives "0.05 mm".
    if (device.lowerBound != null) {
      String lowerBoundText =
          String.format(Locale.getDefault(), "%.2f %s", device.lowerBound, unitText);
      viewHolder.lowerBound.setText(
          viewHolder.itemView.getContext().getString(R.string.card_lower_bound_format, lowerBoundText));
    } else {
      viewHolder.lowerBound.setText(R.string.card_lower_bound_dash);
    }

    if (device.upperBound != null) {
      String upperBoundText =
          String.format(Locale.getDefault(), "%+.2f %s", device.upperBound, unitText);
      viewHolder.upperBound.setText(
          viewHolder.itemView.getContext().getString(R.string.card_upper_bound_format, upperBoundText));
    } else {
      viewHolder.upperBound.setText(R.string.card_upper_bound_dash);
    }

    if (device.standardSize != null) {
      String standardValueText =
          String.format(Locale.getDefault(), "%.2f %s", device.standardSize, unitText);
      viewHolder.standardValue.setText(
          viewHolder.itemView.getContext().getString(R.string.card_standard_value_format, standardValueText));
    } else {
      viewHolder.standardValue.setText(R.string.card_standard_dash);
    }

    // The ID line shows "--" unless address is a valid MAC.
    String idText = SensorNameUtils.isValidMac(device.address)
        ? SensorNameUtils.trimOrEmpty(device.address)
        : "--";
    viewHolder.sensorId.setText(idText);

    boolean isConnected = device.connectionState == ConnectionState.CONNECTED;
    if (isConnected) {
      viewHolder.connectButton.setText(R.string.disconnect);
      viewHolder.connectButton.setEnabled(true);
    } else {
      boolean isConnecting = device.connectionState == ConnectionState.CONNECTING;
      // The button is disabled while connecting so the user cannot start a second attempt.
      // CONNECTED allows a disconnect, and every other state allows a connect.
      if (isConnecting) {
        viewHolder.connectButton.setText(R.string.connecting);

        viewHolder.connectButton.setEnabled(false);

      } else {
        viewHolder.connectButton.setText(R.string.connect);
        viewHolder.connectButton.setEnabled(true);
      }
    }

    int connectionStateColor;
    boolean shouldShowWarning = false;
    boolean isConnecting = false;
    ConnectionState cs = device.connectionState;
    // Every state except CONNECTED, including a null state, shows the warning. Only CONNECTING
    // also sets isConnecting, which picks the connecting texts below.
    if (cs != null) {
      switch (cs) {
        case OCCUPIED:
          connectionStateColor =
              ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.error);
          shouldShowWarning = true;

          break;
        case CONNECTING:
          connectionStateColor =
              ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.status_connecting);
          shouldShowWarning = true;

          isConnecting = true;
          break;
        case CONNECTED:
          connectionStateColor =
              ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.status_connected);

          break;
        default:
          connectionStateColor =
              ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.status_disconnected);
          shouldShowWarning = true;
          break;
      }
    } else {
      connectionStateColor =
          ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.status_disconnected);
      shouldShowWarning = true;
    }
    viewHolder.statusDot.setBackgroundTintList(ColorStateList.valueOf(connectionStateColor));

    if (shouldShowWarning) {
      viewHolder.offlineWarning.setVisibility(View.VISIBLE);
      viewHolder.offlineHint.setVisibility(View.VISIBLE);
      // The warning branch overwrites the value text and value color set earlier. For example, an
      // OCCUPIED card shows device_occupied_value in the error color instead of its sample.
      if (isConnecting) {
        viewHolder.value.setText(R.string.value_connecting);
        viewHolder.offlineHint.setText(R.string.hint_connecting_device);
      } else {
        ConnectionState stateCheck = device.connectionState;
        if (stateCheck == ConnectionState.OCCUPIED) {
          viewHolder.value.setText(R.string.device_occupied_value);
          viewHolder.offlineHint.setText(R.string.device_occupied_hint);
        } else {
          boolean isFailed = stateCheck == ConnectionState.FAILED;
          if (isFailed) {
            viewHolder.value.setText(R.string.connect_failed_value);
            viewHolder.offlineHint.setText(R.string.tap_connect_retry);
          } else {
            viewHolder.value.setText(R.string.device_offline);
            viewHolder.offlineHint.setText(R.string.tap_connect_retry);
          }
        }
      }

      viewHolder.value.setTextColor(
          ColorResolver.resolve(viewHolder.itemView.getContext(), R.color.error));

      // Fades the warning icon from full to 30% alpha and back once per second, repeating without
      // end.
      if (viewHolder.pulseAnimator == null) {
        viewHolder.pulseAnimator =
            ObjectAnimator.ofFloat(viewHolder.offlineWarning, View.ALPHA, 1f, 0.3f, 1f);
        viewHolder.pulseAnimator.setDuration(1000L);
        viewHolder.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
      }
      // Starts the animator only when it is not already running, so a card rebound in the same
      // state keeps pulsing without restarting.
      if (!viewHolder.pulseAnimator.isRunning()) {
        viewHolder.pulseAnimator.start();
      }
    } else {
      viewHolder.offlineWarning.setVisibility(View.GONE);
      viewHolder.offlineHint.setVisibility(View.GONE);
      // Cancelling when the warning hides stops a recycled holder from pulsing on a card that is
      // online.
      if (viewHolder.pulseAnimator != null && viewHolder.pulseAnimator.isRunning()) {
        viewHolder.pulseAnimator.cancel();
      }
    }

    // The listeners are rebuilt on every bind so that they refer to the device now at this
    // position. Row taps use code 0, settings 1, clear 2 and connect 3, and the long press uses
    // HistoryLongClickListener code 1.
    viewHolder.itemView.setOnClickListener(new DeviceActionClickListener(this, device, 0));

    viewHolder.itemView.setOnLongClickListener(new HistoryLongClickListener(this, device, 1));

    DeviceActionClickListener settingsClick = new DeviceActionClickListener(this, device, 1);
    viewHolder.settingsButton.setOnClickListener(settingsClick);

    DeviceActionClickListener clearClick = new DeviceActionClickListener(this, device, 2);
    viewHolder.clearButton.setOnClickListener(clearClick);

    DeviceActionClickListener connectClick = new DeviceActionClickListener(this, device, 3);
    viewHolder.connectButton.setOnClickListener(connectClick);
  }

  /**
   * Empty: the adapter holds nothing to release here. Running pulse animators live on their
   * holders.
   */
  @Override
  public final void releaseResources() {}

  @Override
  public final int getItemCount() {
    return items.size();
  }
}
