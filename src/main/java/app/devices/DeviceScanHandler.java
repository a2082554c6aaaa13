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
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.internal.ViewUtils.RelativePadding;
import com.google.android.material.navigation.NavigationBarView;

import androidx.appcompat.view.menu.MenuBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.core.util.ObjectsCompat;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import io.reactivex.rxjava3.functions.Function;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

public final class DeviceScanHandler implements ScanListener, OnApplyWindowInsetsListener, AccessibilityViewCommand, ViewUtils.OnApplyWindowInsetsListener, MenuBuilder.Callback, Function {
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
        this.owner = swipeDismissBehavior;
        float startDistance = 0.1F;
        float endDistance = 0.6F;
        swipeDismissBehavior.getClass();
        swipeDismissBehavior.setStartAlphaSwipeDistance(Math.min(Math.max(0.0F, startDistance), 1.0F));
        swipeDismissBehavior.setEndAlphaSwipeDistance(Math.min(Math.max(0.0F, endDistance), 1.0F));
        swipeDismissBehavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior)this.owner;
        boolean canDismiss = swipeDismissBehavior.canSwipeDismissView(view);
        if (canDismiss) {
            int direction = ViewCompat.getLayoutDirection(view);
            boolean rtl = true;
            if (direction != 1) {
                rtl = false;
            }

            // Slide the view out towards the dismiss side
            // The behavior keeps its swipe direction privately; kind 12 sets it to START_TO_END.
            int swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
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
        Object result = ((Function) this.owner).apply(new Object[]{value});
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

            ((DeviceListViewModel)this.owner).devices.postValue(new ArrayList(((DeviceListViewModel)this.owner).devicesByAddress.values()));

    }

    @Override
    public final void onScanIdle() {
        // The scan has ended, so the screen leaves its scanning state.
        ((DeviceListViewModel) this.owner).scanning.postValue(Boolean.FALSE);
    }

    @Override
    public final void onScanError(int errorCode) {
        DeviceListViewModel viewModel = (DeviceListViewModel) this.owner;
        // Clears the scanning flag so the screen leaves its scanning state, then publishes the
        // failure text containing the error code.
        viewModel.scanning.postValue(Boolean.FALSE);
        int resId = R.string.toast_scan_failed_with_code;
        String statusMessage = ContextCompat.getContextForLanguage(SensorDataApplication.instance).getString(resId, Integer.valueOf(errorCode));
        viewModel.statusMessage.postValue(statusMessage);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding padding) {
        int bottom = padding.bottom;
        // padding is changed in place, so its fields keep the added inset values after the call.
        // Under RTL, b() and c() swap targets: with b() = 10 and c() = 0, RTL adds 0 to padding.a
        // and 10 to padding.c.
        padding.bottom = insets.getSystemWindowInsetBottom() + bottom;
        int direction = ViewCompat.getLayoutDirection(view);
        boolean rtl = true;
        if (direction != 1) {
            rtl = false;
        }

        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        int start = padding.start += rtl ? right : left;
        int end = padding.end += rtl ? left : right;
        ViewCompat.setPaddingRelative(view, start, padding.top, end, padding.bottom);
        return insets;
    }

    @Override
    public final void onMenuModeChange(MenuBuilder menu) {
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Returns true only when the selected item was not handled
        boolean bl = false;
        // The owner must be a NavigationBarView; outside MainActivity no tab is switched and false is returned.
        NavigationBarView navigationView = (NavigationBarView) this.owner;
        navigationView.getClass();
        if (navigationView.getContext() instanceof MainActivity) {
            MainActivity activity = (MainActivity) navigationView.getContext();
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
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            case 3:
                AppBarLayout appBarLayout = (AppBarLayout)this.owner;
                appBarLayout.getClass();
                // Both branches return the insets unchanged, so this listener never consumes them.
                // The app bar stores the insets, or null when g0_2.b is false, and requests layout
                // only when b_2.a reports a change.
                WindowInsetsCompat i2 = ViewCompat.getFitsSystemWindows(appBarLayout) ? insets : null;
                // AppBarLayout keeps its last insets privately; the view's root insets stand in.
                if (!ObjectsCompat.equals(ViewCompat.getRootWindowInsets(appBarLayout), i2)) {
                    appBarLayout.setWillNotDraw(!(appBarLayout.getStatusBarForeground() != null && i2 != null && i2.getSystemWindowInsetTop() > 0));
                    appBarLayout.requestLayout();
                }

                return insets;
            default:
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog)this.owner;
                // The edge-to-edge callback these insets would be handed to is private to
                // BottomSheetDialog, which installs its own; nothing public is left to call.

                return insets;
        }
    }

}
