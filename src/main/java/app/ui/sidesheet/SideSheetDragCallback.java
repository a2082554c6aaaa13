/*
 * Drives dragging of a side sheet through the shared SideSheetBehavior and its SideSheetEdgeHelper
 * in behavior.a. It limits movement to a horizontal band and keeps a sibling view's margin
 * following the sheet. On release it chooses the state to settle into and passes it to behavior.z.
 * Capture is refused while behavior.h is 1, and otherwise allowed only for the view held in
 * behavior.p.
 */
package app.ui.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.w_2;

import base.AtResponseParser;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

import util.NumberUtils;

public final class SideSheetDragCallback extends AtResponseParser {

    public final SideSheetBehavior behavior;

    public SideSheetDragCallback(SideSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final int getHorizontalDragRange(View view) {
        SideSheetBehavior behavior = this.behavior;
        // Returns l + o for either edge.
        return behavior.l + behavior.o;
    }

    @Override
    public final int clampHorizontal(View view, int left) {
        SideSheetBehavior behavior = this.behavior;
        SideSheetEdgeHelper edgeHelper = behavior.a;
        int min;
        // Bounds depend on the edge: a left sheet stays between -l and o, and a right sheet
        // between the open offset and m. With m 1000, l 300 and o 20, a right sheet dragged to 600
        // is clamped to 680.
        switch (edgeHelper.edge) {
            case 0:
                min = -edgeHelper.behavior.l;
                break;
            default:
                min = edgeHelper.getOpenOffset();
        }

        SideSheetEdgeHelper boundsHelper = behavior.a;
        int edge = boundsHelper.edge;
        SideSheetBehavior boundsBehavior = boundsHelper.behavior;
        int max;
        switch (edge) {
            case 0:
                max = boundsBehavior.o;
                break;
            default:
                max = boundsBehavior.m;
        }

        return NumberUtils.clamp(left, min, max);
    }

    @Override
    public final int clampVertical(View view, int top) {
        // Returning the current top stops any vertical movement.
        return view.getTop();
    }

    @Override
    public final void onDragStateChanged(int state) {
        // Only state 1 with behavior.g set leads to behavior.x(1).
        if (state == 1) {
            SideSheetBehavior behavior = this.behavior;
            if (behavior.g) {
                behavior.x(1);
            }
        }

    }

    @Override
    public final void onPositionChanged(View view, int left, int top) {
        SideSheetBehavior behavior = this.behavior;
        Reference siblingRef = behavior.q;
        View sibling;
        if (siblingRef != null) {
            // The sibling is held through a Reference and may be gone; if so, the margin step is
            // skipped.
            sibling = (View) siblingRef.get();
        } else {
            sibling = null;
        }

        // keep the sibling view's margin in step with the sheet
        if (sibling != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sibling.getLayoutParams();
            if (params != null) {
                SideSheetEdgeHelper edgeHelper = behavior.a;
                int viewLeft = view.getLeft();
                int viewRight = view.getRight();
                int edge = edgeHelper.edge;
                SideSheetBehavior edgeBehavior = edgeHelper.behavior;
                // A left sheet sets the left margin to its right edge while its left is at most m.
                // A right sheet sets the right margin to m minus its left: m 1000 and left 700
                // give 300.
                switch (edge) {
                    case 0:
                        if (viewLeft <= edgeBehavior.m) {
                            params.leftMargin = viewRight;
                        }
                        break;
                    default:
                        int width = edgeBehavior.m;
                        if (viewLeft <= width) {
                            params.rightMargin = width - viewLeft;
                        }
                }

                // Reassigning the params makes the sibling lay out again with the new margin.
                sibling.setLayoutParams(params);
            }
        }

        Set callbacks = behavior.v;
        if (!callbacks.isEmpty()) {
            behavior.a.getSlideFraction(left);
            Iterator iterator = callbacks.iterator();
            if (iterator.hasNext()) {
                w_2.p(iterator.next());
                throw null;
            }
        }

    }

    @Override
    public final void onReleased(View view, float velocityX, float velocityY) {
        SideSheetBehavior behavior = this.behavior;
        // The target defaults to state 3, and a non-opening release picks 5 in three cases. First,
        // it passes the hide threshold and is either a fast horizontal fling or near the closed
        // edge. Second, it fails the threshold with zero or mostly vertical velocity, and the
        // nearer offset wins, with ties going to 5. Third, it fails the threshold while moving
        // mostly horizontally in the closing direction.
        boolean opening = behavior.a.isOpeningVelocity(velocityX);
        int targetState = 3;
        if (!opening) {
            if (behavior.a.passesHideThreshold(view, velocityX)) {
                if (behavior.a.isFastHorizontalFling(velocityX, velocityY) || behavior.a.isNearClosedEdge(view)) {
                    targetState = 5;
                }
            } else if (velocityX == 0.0F || !(Math.abs(velocityX) > Math.abs(velocityY))) {
                int left = view.getLeft();
                // For a right sheet with open 680 and closed 1000, a left of 840 is 160 from each
                // offset, so the tie selects 5.
                if (Math.abs(left - behavior.a.getOpenOffset()) >= Math.abs(left - behavior.a.getClosedOffset())) {
                    targetState = 5;
                }
            } else {
                targetState = 5;
            }
        }

        behavior.z(view, targetState, true);
    }

    @Override
    public final boolean canCapture(View view, int pointerId) {
        SideSheetBehavior behavior = this.behavior;
        int state = behavior.h;
        boolean captured = false;
        if (state == 1) {
            return false;
        } else {
            Reference viewRef = behavior.p;
            if (viewRef != null && viewRef.get() == view) {
                captured = true;
            }

            return captured;
        }
    }
}
