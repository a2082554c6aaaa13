/*
 * Serves many unrelated callback interfaces from one class: kind records the role an instance
 * plays, and owner holds the object it acts on, cast to whatever that role expects. As a
 * ScanListener with a DeviceListViewModel owner, it merges scan results by address, publishes the
 * full list, and reports scan failures. Other methods handle swipe-to-dismiss, inset-driven
 * padding, an app bar, a bottom sheet dialog, bottom navigation selection and a zipper function. A
 * method called on an instance whose owner has a different type fails with ClassCastException, so
 * each constructor must pair kind and owner correctly.
 */
package app.devices;

import android.bluetooth.BluetoothDevice;
import android.view.MenuItem;
import android.view.View;

import com.fennodex.sensordata.R;
import com.fennodex.sensordata.SensorDataApplication;
import com.fennodex.sensordata.domain.model.ConnectionState;
import com.fennodex.sensordata.ui.device.DeviceListViewModel;
import com.fennodex.sensordata.ui.main.MainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.sensor.callbacks.MainActivityCallback;
import ble.ScanListener;
import d3.p_2;
import app.recycler.s0_2;
import f3.k_2;

import j.m_2;
import j.o_2;

import j0.b_2;

import k0.g0_2;
import k0.h0_2;
import k0.i2_2;
import k0.u_2;
import k0.y0_2;

import l0.a0_2;

import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

public final class DeviceScanHandler implements ScanListener, u_2, a0_2, p_2, v2.a_2, m_2, g4.d_2 {
    public int kind;
    public Object owner;
    /**
     * Only toString and r switch on kind; every other method relies on the type of owner alone.
     */
    public DeviceScanHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Builds kind 7 with the toggle group as owner.
     */
    public DeviceScanHandler(MaterialButtonToggleGroup materialButtonToggleGroup) {
        this(7, materialButtonToggleGroup);
    }

    /**
     * Builds kind 12. Both values are clamped to 0..1 before being stored, so 0.1 and 0.6 pass
     * unchanged, and d is set to 0.
     */
    public DeviceScanHandler(final SwipeDismissBehavior swipeDismissBehavior) {
        this.kind = 12;
        float startDistance = 0.1F;
        float endDistance = 0.6F;
        swipeDismissBehavior.getClass();
        swipeDismissBehavior.f = Math.min(Math.max(0.0F, startDistance), 1.0F);
        swipeDismissBehavior.g = Math.min(Math.max(0.0F, endDistance), 1.0F);
        swipeDismissBehavior.d = 0;
    }

    @Override
    public final boolean a(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior)this.owner;
        boolean canDismiss = swipeDismissBehavior.w(view);
        if (canDismiss) {
            WeakHashMap weakHashMap = y0_2.a;
            int direction = h0_2.d(view);
            boolean rtl = true;
            if (direction != 1) {
                rtl = false;
            }

            // Slide the view out towards the dismiss side
            int swipeDirection = swipeDismissBehavior.d;
            // The view moves by its own width to the right, or to the left when d is 0 in RTL or 1
            // in LTR. For example, d = 0 in an LTR layout gives +width.
            int offset = (swipeDirection != 0 || !rtl) && (swipeDirection != 1 || rtl) ? view.getWidth() : -view.getWidth();
            view.offsetLeftAndRight(offset);
            view.setAlpha(0.0F);
            swipeDismissBehavior.getClass();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Object apply(Object value) throws Throwable {
        // Passes the value in a one-element array to the function held in the owner's c, and
        // throws NullPointerException with this message if that returns null.
        Object result = ((g4.d_2)((n4.b_2)this.owner).c).apply(new Object[]{value});
        Objects.requireNonNull(result, "The zipper returned a null value");
        return result;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            // Kind 15 holds a String owner and prints it in angle brackets, e.g. "x" gives "<x>".
            case 15:
                String str = (String)this.owner;
                return "<" + str + ">";
            default:
                return super.toString();
        }
    }




    @Override
    public final void onDeviceFound(BluetoothDevice device, int rssi) {
        // Devices are merged by address: new ones are added, known ones only get their RSSI updated.

        String key = device.getAddress();
        // Every call, for a new or a known device, ends by publishing a fresh ArrayList copy of
        // the map's values, so observers never hold the map itself.
        DeviceItem existing = (DeviceItem) ((DeviceListViewModel) this.owner).devicesByAddress.get(key);

            // New devices start DISCONNECTED with an empty lastUpdate. A SecurityException gives
            // the name "Unknown", while a null or empty name gives "Unknown Device".
            if (existing == null) {
                DeviceItem item = new DeviceItem();
                item.lastUpdate = "";
                item.device = device;
                item.address = device.getAddress();
                item.rssi = rssi;
                item.connectionState = ConnectionState.DISCONNECTED;
                try {
                    item.name = device.getName();
                } catch (SecurityException e) {
                    item.name = "Unknown";
                }

                if (item.name == null || item.name.isEmpty()) {
                    item.name = "Unknown Device";
                }

                ((DeviceListViewModel)this.owner).devicesByAddress.put(key, item);
            } else {
                // For a known address only RSSI changes; name, state and lastUpdate are kept.
                existing.rssi = rssi;
            }

            ((DeviceListViewModel)this.owner).devices.g(new ArrayList(((DeviceListViewModel)this.owner).devicesByAddress.values()));

    }

    @Override
    public final void onScanIdle() {
    }

    @Override
    public final void onScanError(int errorCode) {
        DeviceListViewModel viewModel = (DeviceListViewModel) this.owner;
        // Clears the scanning flag so the screen leaves its scanning state, then publishes the
        // failure text containing the error code.
        viewModel.scanning.g(Boolean.FALSE);
        int resId = R.string.toast_scan_failed_with_code;
        String statusMessage = b0.h_2.c(SensorDataApplication.instance).getString(resId, Integer.valueOf(errorCode));
        viewModel.statusMessage.g(statusMessage);
    }

    @Override
    public final i2_2 c(View view, i2_2 insets, s0_2 padding) {
        int bottom = padding.d;
        // padding is changed in place, so its fields keep the added inset values after the call.
        // Under RTL, b() and c() swap targets: with b() = 10 and c() = 0, RTL adds 0 to padding.a
        // and 10 to padding.c.
        padding.d = insets.a() + bottom;
        WeakHashMap weakHashMap = y0_2.a;
        int direction = h0_2.d(view);
        boolean rtl = true;
        if (direction != 1) {
            rtl = false;
        }

        int left = insets.b();
        int right = insets.c();
        int start = padding.a += rtl ? right : left;
        int end = padding.c += rtl ? left : right;
        h0_2.k(view, start, padding.b, end, padding.d);
        return insets;
    }

    @Override
    public final void i(o_2 menu) {
    }

    @Override
    public final boolean j(o_2 menu, MenuItem item) {
        // Returns true only when the selected item was not handled
        boolean bl = false;
        // The owner must be a k_2. When its e is null, no tab is switched and false is returned.
        k_2 navigationView = (k_2) this.owner;
        int navigationFlag = k_2.f;
        navigationView.getClass();
        if (((k_2) this.owner).e != null) {
            MainActivityCallback mainCallback = (MainActivityCallback) ((k_2) this.owner).e;
            mainCallback.getClass();
            int defaultType = MainActivity.DEFAULT_TYPE;
            MainActivity activity = mainCallback.activity;
            activity.getClass();
            int id = item.getItemId();
            // Realtime, stats and history select tabs 0, 1 and 2; any other id sets the result to
            // true.
            if (id == R.id.nav_realtime) {
                activity.switchTab(0);
            } else if (id == R.id.nav_stats) {
                activity.switchTab(1);
            } else if (id == R.id.nav_history) {
                activity.switchTab(2);
            } else {
                bl = true;
            }
        }

        return bl;
    }

    @Override
    public final i2_2 r(View view, i2_2 insets) {
        switch (this.kind) {
            case 3:
                AppBarLayout appBarLayout = (AppBarLayout)this.owner;
                appBarLayout.getClass();
                WeakHashMap weakHashMap = y0_2.a;
                // Both branches return the insets unchanged, so this listener never consumes them.
                // The app bar stores the insets, or null when g0_2.b is false, and requests layout
                // only when b_2.a reports a change.
                i2_2 i2 = g0_2.b(appBarLayout) ? insets : null;
                if (!b_2.a(appBarLayout.g, i2)) {
                    appBarLayout.g = i2;
                    appBarLayout.setWillNotDraw(!(appBarLayout.u != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                }

                return insets;
            default:
                u2.i_2 bottomSheetDialog = (u2.i_2)this.owner;
                // Removes the previously registered u2.h_2 before building one from the latest
                // insets, and the contains check prevents duplicates, so repeated inset dispatches
                // leave exactly one callback in W.
                if (bottomSheetDialog.m != null) {
                    bottomSheetDialog.f.W.remove(bottomSheetDialog.m);
                }

                bottomSheetDialog = (u2.i_2)this.owner;
                bottomSheetDialog.m = new u2.h_2(bottomSheetDialog.i, insets);
                bottomSheetDialog = (u2.i_2)this.owner;
                bottomSheetDialog.m.e(bottomSheetDialog.getWindow());
                bottomSheetDialog = (u2.i_2)this.owner;
                BottomSheetBehavior bottomSheetBehavior = bottomSheetDialog.f;
                u2.h_2 insetsCallback = bottomSheetDialog.m;
                ArrayList list = bottomSheetBehavior.W;
                if (!list.contains(insetsCallback)) {
                    list.add(insetsCallback);
                }

                return insets;
        }
    }

}
