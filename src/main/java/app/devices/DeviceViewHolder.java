/*
 * Holds the views of one device row, looked up once by id from the inflated item_device layout, so
 * DeviceAdapter can fill them on every bind without searching again.
 */
package app.devices;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennodex.sensordata.R;
import com.google.android.material.card.MaterialCardView;

import androidx.recyclerview.widget.RecyclerView;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    public final TextView deviceName;
    public final TextView macAddress;
    public final TextView rssi;
    public final TextView status;
    public final View statusDot;
    public final Button actionButton;

    public DeviceViewHolder(View view) {
        super(view);

        // The row's root view must be a MaterialCardView, or this cast throws ClassCastException.
        MaterialCardView materialCardView = (MaterialCardView) view;

        this.deviceName = view.findViewById(R.id.tvDeviceName);
        this.macAddress = view.findViewById(R.id.tvMacAddress);
        this.rssi = view.findViewById(R.id.tvRssi);
        this.status = view.findViewById(R.id.tvStatus);
        this.statusDot = view.findViewById(R.id.statusDot);
        this.actionButton = view.findViewById(R.id.btnAction);
    }
}
