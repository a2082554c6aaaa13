/*
 * Animates a sibling view's margin back to zero. On each frame it interpolates from startMargin
 * towards 0 by the animated fraction, using Interpolation.lerp. The result goes to the left margin
 * when the helper's edge is 0 and to the right margin otherwise.
 */
package app.ui.sidesheet;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import animation.Interpolation;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetMarginAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final SideSheetBehavior behavior;

    public final ViewGroup.MarginLayoutParams layoutParams;

    public final int startMargin;

    public final View view;

    public SideSheetMarginAnimator(SideSheetBehavior behavior, ViewGroup.MarginLayoutParams layoutParams,
            int startMargin, View view) {
        this.behavior = behavior;
        this.layoutParams = layoutParams;
        this.startMargin = startMargin;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        SideSheetEdgeHelper edgeHelper = this.behavior.a;
        int margin = Interpolation.lerp(animator.getAnimatedFraction(), this.startMargin, 0);
        ViewGroup.MarginLayoutParams params = this.layoutParams;
        switch (edgeHelper.edge) {
            case 0:
                params.leftMargin = margin;
                break;
            default:
                params.rightMargin = margin;
        }

        // Changing the params fields in place does not lay the view out again, so each frame needs
        // requestLayout to become visible.
        this.view.requestLayout();
    }
}
