/*
 * Orders three kinds of objects, picked by type. Type 0 sorts views by elevation, type 1 sorts
 * DiffOperation by index, and type 2 sorts PrefetchTarget entries. Any higher type sorts views by
 * their top edge, because compare sends those types to compareElevation, which then takes its
 * default branch.
 */
package app.view;

import android.view.View;

import app.recycler.DiffOperation;
import app.recycler.PrefetchTarget;

import androidx.core.view.ViewCompat;

import java.util.Comparator;
import java.util.WeakHashMap;

public final class OrderComparator implements Comparator {
    public final int type;

    public OrderComparator(int type) {
        this.type = type;
    }

    public final int compareElevation(View view, View other) {
        switch (this.type) {
            case 0:
                float z = ViewCompat.getZ(view);
                float otherZ = ViewCompat.getZ(other);
                // A higher Z sorts first: if z is 8 and otherZ is 2, the result is -1, so view
                // comes before other. Equal Z returns 0.
                if (z > otherZ) {
                    return -1;
                }
                return z < otherZ ? 1 : 0;
            default:
                // Only types other than 0 reach this line, and they sort views by ascending top.
                return view.getTop() - other.getTop();
        }
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.type) {
            case 0:
                return compareElevation((View) o1, (View) o2);
            case 1:
                return ((DiffOperation) o1).oldPos - ((DiffOperation) o2).oldPos;
            case 2:
                PrefetchTarget prefetchTarget = (PrefetchTarget) o1;
                PrefetchTarget other = (PrefetchTarget) o2;
                // Targets with a view come first, then immediate ones, then by distance
                if ((prefetchTarget.view == null) != (other.view == null)) {
                    return prefetchTarget.view != null ? -1 : 1;
                }
                boolean immediate = prefetchTarget.immediate;
                if (immediate != other.immediate) {
                    // Once both targets match on having a view, the immediate one sorts first.
                    return !immediate ? 1 : -1;
                }
                // The operands are reversed, so a larger pixelDistance sorts first. With 10 and
                // 30, the result is 30 - 10 = 20, so the target at 10 comes later. A tie falls
                // back to the smaller viewDistance first.
                int distanceDiff = other.pixelDistance - prefetchTarget.pixelDistance;
                return distanceDiff != 0 ? distanceDiff : prefetchTarget.viewDistance - other.viewDistance;
            default:
                return compareElevation((View) o1, (View) o2);
        }
    }
}
