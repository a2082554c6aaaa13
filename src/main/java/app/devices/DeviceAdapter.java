/*
 * Binds the scanned device list to RecyclerView rows: a() reports the count, f() inflates
 * item_device into a DeviceViewHolder, and e() fills one row from the DeviceItem at that position.
 * Besides name, address and RSSI, a bind sets an optional last-update line, a signal bar coloured
 * by strength, and a status dot and action button chosen by connection state. Each bind attaches a
 * new ActionClickListener with action 0, so button taps reach the DeviceScanHandler held in
 * listener. DeviceListObserver replaces items as a whole when a new list arrives.
 */
package app.devices;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.domain.model.ConnectionState;

import android.view.ViewGroup;

import java.util.ArrayList;

public final class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

    /** The current list of devices. */
    public ArrayList items;

    /** Click listener for device actions (connect/disconnect). */
    public DeviceScanHandler listener;

    @Override
    public final int getItemCount() {
        // items is not initialised here, so it must be assigned before the RecyclerView first asks
        // for a count.
        return this.items.size();
    }

    @Override
    public final DeviceViewHolder onCreateViewHolder(ViewGroup parentRecyclerView, int viewType) {
        int layout = R.layout.item_device;
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent
        // still supplies layout params.
        View view = LayoutInflater.from(parentRecyclerView.getContext()).inflate(layout, parentRecyclerView, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceViewHolder vh = (DeviceViewHolder) holder;
        DeviceItem deviceItem = (DeviceItem) this.items.get(position);
        DeviceScanHandler clickListener = this.listener;

        String name = deviceItem.name;
        vh.deviceName.setText(name);
        String mac = deviceItem.address;
        vh.macAddress.setText(mac);
        int rssi = deviceItem.rssi;
        String str = String.valueOf(rssi);
        vh.rssi.setText(str);

        View itemView = vh.itemView;
        // tvLastUpdate and progressRssi are looked up on every bind and null-checked, so layouts
        // without them still bind.
        TextView tvLastUpdate = itemView.findViewById(R.id.tvLastUpdate);
        if (tvLastUpdate != null) {
            String lastUpdate = deviceItem.lastUpdate;
            // lastUpdate must be non-null; an empty value hides the line instead of showing a bare
            // "Last: ".
            String displayText = lastUpdate.isEmpty() ? "" : ("Last: " + lastUpdate);
            tvLastUpdate.setText(displayText);
            int visibility = lastUpdate.isEmpty() ? View.GONE : View.VISIBLE;
            tvLastUpdate.setVisibility(visibility);
        }

        // RSSI Progress
        ProgressBar rssiProgress = itemView.findViewById(R.id.progressRssi);
        // An RSSI of exactly 0 is treated as no reading and drawn as the weakest signal, -100.
        if (rssiProgress != null) {
            int rssiValue = deviceItem.rssi;
            if (rssiValue == 0) {
                rssiValue = -100;
            }
            // Map -100..-40 to 0..100
            int p = (int) ((rssiValue + 100) * (100.0 / 60.0));
            // Example: -70 dBm gives 30 * 100/60 = 50, and -55 gives 75. Readings above -40 exceed
            // 100 and readings below -100 go negative, so both are clamped.
            if (p < 0) p = 0;
            if (p > 100) p = 100;
            rssiProgress.setProgress(p);

            // Color based on signal quality
            int progressColorRes = R.color.success;
            // Both checks run in order, so the later one wins: above -70 is success, -71 to -85 is
            // warning, and -85 or below is error, e.g. -90 ends at error.
            if (rssiValue <= -70) {
                progressColorRes = R.color.warning;
            }
            if (rssiValue <= -85) {
                progressColorRes = R.color.error;
            }

            // Dynamically set the progress color
            LayerDrawable ld = (LayerDrawable) rssiProgress.getProgressDrawable();
            // The progress layer may be wrapped in a ScaleDrawable, so it is unwrapped before
            // tinting; other drawable types are left uncoloured.
            if (ld != null) {
                Drawable d = ld.findDrawableByLayerId(android.R.id.progress);
                if (d instanceof ScaleDrawable) {
                    d = ((ScaleDrawable) d).getDrawable();
                }
                if (d instanceof GradientDrawable) {
                    ((GradientDrawable) d).setColor(itemView.getContext().getColor(progressColorRes));
                } else if (d instanceof ShapeDrawable) {
                    ((ShapeDrawable) d).getPaint().setColor(itemView.getContext().getColor(progressColorRes));
                }
            }
        }

        ConnectionState cs = deviceItem.connectionState;
        // With a null state, the status text, dot and button keep whatever an earlier bind of this
        // recycled holder set.
        if (cs != null) {
            Context ctx = itemView.getContext();
            String status = cs.getDisplayName(ctx);
            vh.status.setText(status);

            int dotColor;
            // CONNECTING and OCCUPIED disable the button, which matches ActionClickListener
            // ignoring taps in those states.
            switch (deviceItem.connectionState) {
                case CONNECTED:
                    dotColor = itemView.getContext().getColor(R.color.status_connected);
                    vh.actionButton.setText(R.string.disconnect);
                    vh.actionButton.setEnabled(true);
                    break;
                case CONNECTING:
                    dotColor = itemView.getContext().getColor(R.color.status_connecting);
                    vh.actionButton.setText(R.string.connecting);
                    vh.actionButton.setEnabled(false);
                    break;
                case OCCUPIED:
                    dotColor = itemView.getContext().getColor(R.color.error);
                    vh.actionButton.setText(R.string.connect);
                    vh.actionButton.setEnabled(false);
                    break;
                case DISCONNECTED:
                default:
                    dotColor = itemView.getContext().getColor(R.color.status_disconnected);
                    vh.actionButton.setText(R.string.connect);
                    vh.actionButton.setEnabled(true);
                    break;
            }

            ColorStateList tint = ColorStateList.valueOf(dotColor);
            vh.statusDot.setBackgroundTintList(tint);
        }
        ActionClickListener listener = new ActionClickListener(clickListener, 0, deviceItem);
        vh.actionButton.setOnClickListener(listener);
    }

}
