/*
 * Holds a title and a value TextView for one row; the constructor leaves both null, so the code
 * that binds the view must assign them.
 */
package app.sensor.callbacks;

import android.view.View;
import android.widget.TextView;

import app.recycler.o1_2;

/**
 * 含 titleView/valueView 的 ViewHolder。
 */
public final class DeviceViewHolder2 extends o1_2 {
    public TextView titleView;
    public TextView valueView;

    public DeviceViewHolder2(View view) {
        super(view);
    }
}
