/*
 * Derives the color for a surface at a given elevation from theme attributes that the constructor
 * reads once. applyElevation tints only colors whose opaque form equals the theme surface color.
 * It turns the elevation into an overlay fraction, blends the opaque color with overlayColor, can
 * add a faint accent layer on top, and then restores the caller's original alpha.
 */
package ui.elevation;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.color.MaterialColors;
import android.content.Context;
import android.graphics.Color;

import com.fennodex.sensordata.R;

import androidx.core.graphics.ColorUtils;

import util.AtResponseParser;

/** Computes surface colors with the theme's elevation overlay applied. */
public final class ElevationOverlayProvider {

  /**
   * 255 * 0.02 = 5.1, which rounds to 5, so the accent layer is almost fully transparent.
   */
  public static final int ACCENT_ALPHA = (int) Math.round(255 * 0.02);

  public final boolean enabled;
  public final int overlayColor;
  public final int accentColor;
  public final int surfaceColor;
  public final float density;

  public ElevationOverlayProvider(Context context) {
    boolean enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    int overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    int accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
    int surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
    float density = context.getResources().getDisplayMetrics().density;
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  public final int applyElevation(int color, float elevation) {
      // The alpha is forced to 255 before the comparison, so a translucent surface color still
      // matches; any other color comes back untouched.
      if (!enabled || ColorUtils.setAlphaComponent(color, 255) != surfaceColor) {
          return color;
      }
      float density = this.density;
      float alpha;
      if (density <= 0.0F || elevation <= 0.0F) {
          alpha = 0.0F;
      } else {
          // Zero or negative density or elevation gives a fraction of 0 (see the branch above).
          // Example: elevation 8 at density 2 gives log1p(4) ≈ 1.609; times 4.5 plus 2 ≈ 9.24;
          // divided by 100 ≈ 0.092. The result is capped at 1.
          alpha = Math.min(((float) Math.log1p(elevation / density) * 4.5F + 2.0F) / 100.0F, 1.0F);
      }

      int originalAlpha = Color.alpha(color);
      int base = ColorUtils.setAlphaComponent(color, 255);
      int blended = MaterialColors.layer(base, overlayColor, alpha);
      if (alpha > 0.0F && accentColor != 0) {
          blended = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(accentColor, ACCENT_ALPHA), blended);
      }
      return ColorUtils.setAlphaComponent(blended, originalAlpha);
  }
}
