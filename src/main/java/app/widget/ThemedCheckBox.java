/*
 * Checkbox that can tint its button with colors taken from the current theme.
 * setUseMaterialThemeColors stores the choice and passes either the theme tint list or null to
 * b_2.c. onAttachedToWindow repeats this when the choice is on and b_2.a returns null. The tint
 * list is built on first use and cached in tintList, so later calls reuse the same colors.
 */
package app.widget;

import com.google.android.material.color.MaterialColors;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import app.util.AtResponseParser;

import com.fennodex.sensordata.R;

import androidx.appcompat.widget.AppCompatRadioButton;

import androidx.core.widget.CompoundButtonCompat;

public final class ThemedCheckBox extends AppCompatRadioButton {
    /**
     * Order matters, because a ColorStateList uses the first matching set and a negated attribute
     * means the state is absent. The four sets line up with the four colors built in
     * getMaterialThemeColorsTintList.
     */
    public static final int[][] STATE_SETS = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public ThemedCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] iArr = new int[STATE_SETS.length];
            int resolveThemeColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int resolveThemeColor2 = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int resolveThemeColor3 = MaterialColors.getColor(this, R.attr.colorSurface);
            // Enabled and checked blends colorControlActivated with the surface color at 1.0.
            // Enabled and unchecked uses colorOnSurface at 0.54, and both disabled states use it
            // at 0.38.
            iArr[0] = MaterialColors.layer(resolveThemeColor3, resolveThemeColor, 1.0f);
            iArr[1] = MaterialColors.layer(resolveThemeColor3, resolveThemeColor2, 0.54f);
            iArr[2] = MaterialColors.layer(resolveThemeColor3, resolveThemeColor2, 0.38f);
            iArr[3] = MaterialColors.layer(resolveThemeColor3, resolveThemeColor2, 0.38f);
            this.tintList = new ColorStateList(STATE_SETS, iArr);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        if (z) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, (ColorStateList) null);
        }
    }
}
