/*
 * Computes resting positions and gesture tests for a side sheet on the left edge (edge 0) or the
 * right edge, using fields of the shared SideSheetBehavior. getClosedOffset and getOpenOffset give
 * the two resting positions. The other methods compare a view's position or a release velocity
 * against them. SideSheetDragCallback uses them to clamp, settle and report drags;
 * SideSheetMarginAnimator reads edge.
 */
package app.ui.sidesheet;

import android.view.View;

import base.AtResponseParser;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetEdgeHelper extends AtResponseParser {

    // 0 for a sheet on the left edge, anything else for the right edge
    public final int edge;

    public final SideSheetBehavior behavior;

    public SideSheetEdgeHelper(SideSheetBehavior behavior, int edge) {
        this.edge = edge;
        this.behavior = behavior;
    }

    public final boolean isNearClosedEdge(View view) {
        switch (this.edge) {
            case 0:
                // A left sheet compares its right edge with half the span from closed to open. A
                // right sheet compares its left edge with the midpoint of the two offsets: open
                // 680 and closed 1000 give 840, so a left of 900 counts as near closed.
                return view.getRight() < (this.getOpenOffset() - this.getClosedOffset()) / 2;
            default:
                int left = view.getLeft();
                int closedOffset = this.getClosedOffset();
                return left > (this.getOpenOffset() + closedOffset) / 2;
        }
    }

    /**
     * Both edges apply the same test: horizontal speed must exceed vertical speed and be above
     * 500.
     */
    public final boolean isFastHorizontalFling(float velocityX, float velocityY) {
        boolean fast = false;
        switch (this.edge) {
            case 0:
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (Math.abs(velocityX) > 500) {
                        fast = true;
                    }
                }

                return fast;
            default:
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (Math.abs(velocityX) > 500) {
                        fast = true;
                    }
                }

                return fast;
        }
    }

    public final boolean passesHideThreshold(View view, float velocityX) {
        switch (this.edge) {
            case 0:
                float left = (float) view.getLeft();
                // Projects the position forward by velocity times behavior.k and tests the
                // magnitude against 0.5. It uses the view's left for a left sheet and its right
                // for a right sheet.
                return Math.abs(velocityX * this.behavior.k + left) > 0.5F;
            default:
                float right = (float) view.getRight();
                return Math.abs(velocityX * this.behavior.k + right) > 0.5F;
        }
    }

    public final boolean isOpeningVelocity(float velocityX) {
        boolean opening = false;
        switch (this.edge) {
            case 0:
                // A left sheet opens with positive velocity and a right sheet with negative; zero
                // never counts as opening.
                if (velocityX > 0.0F) {
                    opening = true;
                }

                return opening;
            default:
                if (velocityX < 0.0F) {
                    opening = true;
                }

                return opening;
        }
    }

    // how far the sheet has moved from its closed position towards its open position
    public final float getSlideFraction(int left) {
        switch (this.edge) {
            case 0:
                float closedLeft = (float) this.getClosedOffset();
                // Gives 0 at the closed offset and 1 at the open offset. For a right sheet with
                // closed 1000 and open 680, a left of 840 gives 160 / 320 = 0.5. Equal offsets
                // make the divisor zero.
                return ((float) left - closedLeft) / ((float) this.getOpenOffset() - closedLeft);
            default:
                float closedRight = (float) this.getClosedOffset();
                return (closedRight - (float) left) / (closedRight - (float) this.getOpenOffset());
        }
    }

    public final int getClosedOffset() {
        int edge = this.edge;
        SideSheetBehavior behavior = this.behavior;
        switch (edge) {
            case 0:
                // A left sheet's closed offset is the negative value -l - o; a right sheet's is m.
                return -behavior.l - behavior.o;
            default:
                return behavior.m;
        }
    }

    public final int getOpenOffset() {
        int edge = this.edge;
        SideSheetBehavior behavior = this.behavior;
        switch (edge) {
            case 0:
                return Math.max(0, behavior.n + behavior.o);
            default:
                // Both edges are floored at 0. For a right sheet with m 1000, l 300 and o 20 this
                // is 1000 - 300 - 20 = 680.
                return Math.max(0, this.getClosedOffset() - behavior.l - behavior.o);
        }
    }
}
