/*
 * Builds and maintains a MaterialButton's background as a RippleDrawable. The ripple wraps an
 * InsetDrawable holding a two-layer list, with a surface shape under a background shape, and uses
 * a separate mask shape for its bounds. updateBackground builds the whole stack from the stored
 * shape model, tint, corner radius, stroke, ripple color and insets, and then installs it on the
 * button. The getters find drawables in that stack by fixed layer positions, so setShapeAppearance
 * and updateColors only change drawables that already exist. updatePadding moves the vertical
 * insets and shifts the padding by the same amount.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.fennodex.sensordata.R;
import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

import i3.a_2;

import k0.h0_2;
import k0.y0_2;

import k3.f_2;
import k3.g_2;
import k3.k_2;
import k3.v_2;

public final class MaterialButtonHelper {
    public final MaterialButton button;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetStart;
    public int insetTop;
    public g_2 maskDrawable;
    public k_2 shapeAppearance;
    public ColorStateList strokeColor;
    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList backgroundTint;
    public int cornerRadius;
    public boolean checkable;
    public RippleDrawable rippleDrawable;
    public ColorStateList rippleColor;
    public int strokeWidth;
    public boolean useMaterialSurface = false;
    public boolean initialized = false;
    public boolean pending = false;
    public boolean visible = true;

    /**
     * Nothing is built here, and rippleDrawable stays null until updateBackground runs. Until then
     * every getter returns null and the update methods do nothing.
     */
    public MaterialButtonHelper(MaterialButton materialButton, k_2 shapeAppearance) {
        this.button = materialButton;
        this.shapeAppearance = shapeAppearance;
    }

    // Layer 0 of the inset layer list is the surface drawable, layer 1 the background drawable.
    public final g_2 getInnerShapeDrawable(boolean surface) {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        // The casts depend on the layout built in updateBackground, where ripple layer 0 is the
        // InsetDrawable around the surface/background list. surface=true picks index 0, and false
        // picks index 1.
        return (g_2)((LayerDrawable)((InsetDrawable)this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
    }

    public final v_2 getShapeDrawable() {
        LayerDrawable layerDrawable = this.rippleDrawable;
        // At least two ripple layers are needed. With exactly two, as in the ripple built by
        // updateBackground, index 1 is the mask passed as its third constructor argument.
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) {
            return null;
        }
        if (this.rippleDrawable.getNumberOfLayers() > 2) {
            return (v_2)this.rippleDrawable.getDrawable(2);
        }
        return (v_2)this.rippleDrawable.getDrawable(1);
    }

    /**
     * The model is stored for the next rebuild and pushed into each existing drawable. Layers that
     * are not built yet are skipped by the null checks.
     */
    public final void setShapeAppearance(k_2 shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        if (getInnerShapeDrawable(false) != null) {
            getInnerShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
        }
        if (getInnerShapeDrawable(true) != null) {
            getInnerShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
        }
        if (getShapeDrawable() != null) {
            getShapeDrawable().setShapeAppearanceModel(shapeAppearance);
        }
    }

    /**
     * Padding moves by the change in inset. For example, paddingTop 16 with insetTop going from 6
     * to 10 becomes 16 + 10 - 6 = 20, so the content keeps its distance from the drawn edge.
     */
    public final void updatePadding(int newInsetTop, int newInsetBottom) {
        // Reading the map makes sure y0_2 is initialized.
        WeakHashMap weakHashMap = y0_2.a;
        MaterialButton materialButton = this.button;
        int paddingStart = h0_2.f((View)materialButton);
        int paddingTop = materialButton.getPaddingTop();
        int paddingEnd = h0_2.e((View)materialButton);
        int paddingBottom = materialButton.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // Once initialized is true, nothing is rebuilt here, so the existing InsetDrawable keeps
        // the insets it was built with.
        if (!this.initialized) {
            this.updateBackground();
        }
        // Start and end padding are written back unchanged; only top and bottom absorb the inset
        // difference.
        h0_2.k((View)materialButton, paddingStart, paddingTop + newInsetTop - oldInsetTop, paddingEnd, paddingBottom + newInsetBottom - oldInsetBottom);
    }

    public final void updateBackground() {
        g_2 backgroundDrawable = new g_2(this.shapeAppearance);
        MaterialButton materialButton = this.button;
        backgroundDrawable.k(materialButton.getContext());
        e0.b_2.h(backgroundDrawable, this.backgroundTint);
        PorterDuff.Mode mode = this.backgroundTintMode;
        // The tint mode is applied only when one is set; a null mode leaves the drawable's own
        // default.
        if (mode != null) {
            e0.b_2.i(backgroundDrawable, mode);
        }
        float radius = this.cornerRadius;
        ColorStateList colorStateList = this.strokeColor;
        backgroundDrawable.a.k = radius;
        backgroundDrawable.invalidateSelf();
        f_2 backgroundState = backgroundDrawable.a;
        // The color list is compared by reference, not by content. A different list object holding
        // the same colors still replaces d and re-runs onStateChange.
        if (backgroundState.d != colorStateList) {
            backgroundState.d = colorStateList;
            backgroundDrawable.onStateChange(backgroundDrawable.getState());
        }
        g_2 surfaceDrawable = new g_2(this.shapeAppearance);
        surfaceDrawable.setTint(0);
        float surfaceRadius = this.cornerRadius;
        // The surface color is the theme's colorSurface only when useMaterialSurface is true;
        // otherwise it is 0.
        int surfaceColor = this.useMaterialSurface ? i5.a_2.n0((View)materialButton, R.attr.colorSurface) : 0;
        surfaceDrawable.a.k = surfaceRadius;
        surfaceDrawable.invalidateSelf();
        ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
        f_2 surfaceState = surfaceDrawable.a;
        if (surfaceState.d != surfaceColors) {
            surfaceState.d = surfaceColors;
            surfaceDrawable.onStateChange(surfaceDrawable.getState());
        }
        g_2 mask = new g_2(this.shapeAppearance);
        // The mask is kept in a field, but getShapeDrawable later reads it back from the ripple by
        // layer position.
        this.maskDrawable = mask;
        e0.b_2.g(mask, -1);
        ColorStateList rippleColors = a_2.c(this.rippleColor);
        // This order is what getInnerShapeDrawable relies on: surface at index 0, background at
        // index 1. Swapping the two entries would make every lookup return the wrong layer.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{surfaceDrawable, backgroundDrawable});
        int left = this.insetLeft;
        int top = this.insetTop;
        int right = this.insetRight;
        int bottom = this.insetBottom;
        // The insets are fixed into the drawable here. Changing the inset fields later has no
        // visible effect until this method runs again.
        InsetDrawable insetDrawable = new InsetDrawable((Drawable)layerDrawable, left, top, right, bottom);
        g_2 maskLayer = this.maskDrawable;
        RippleDrawable rippleDrawable = new RippleDrawable(rippleColors, (Drawable)insetDrawable, (Drawable)maskLayer);
        this.rippleDrawable = rippleDrawable;
        materialButton.setInternalBackground((Drawable)rippleDrawable);
        // The stroke width and the button's current drawable state go to the background layer only
        // after the ripple is installed, because the lookup goes through rippleDrawable.
        g_2 innerDrawable = this.getInnerShapeDrawable(false);
        if (innerDrawable != null) {
            innerDrawable.m(this.strokeWidth);
            innerDrawable.setState(materialButton.getDrawableState());
        }
    }

    /**
     * Re-applies radius and color lists to existing layers without building new ones. If the
     * background layer is missing, nothing happens, because the surface update is nested inside
     * that check.
     */
    public final void updateColors() {
        g_2 backgroundDrawable = this.getInnerShapeDrawable(false);
        g_2 surfaceDrawable = this.getInnerShapeDrawable(true);
        if (backgroundDrawable != null) {
            float radius = this.cornerRadius;
            ColorStateList colorStateList = this.strokeColor;
            backgroundDrawable.a.k = radius;
            backgroundDrawable.invalidateSelf();
            f_2 backgroundState = backgroundDrawable.a;
            if (backgroundState.d != colorStateList) {
                backgroundState.d = colorStateList;
                backgroundDrawable.onStateChange(backgroundDrawable.getState());
            }
            if (surfaceDrawable != null) {
                float surfaceRadius = this.cornerRadius;
                int surfaceColor = this.useMaterialSurface ? i5.a_2.n0((View)this.button, R.attr.colorSurface) : 0;
                surfaceDrawable.a.k = surfaceRadius;
                surfaceDrawable.invalidateSelf();
                ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
                f_2 surfaceState = surfaceDrawable.a;
                if (surfaceState.d != surfaceColors) {
                    surfaceState.d = surfaceColors;
                    surfaceDrawable.onStateChange(surfaceDrawable.getState());
                }
            }
        }
    }
}
