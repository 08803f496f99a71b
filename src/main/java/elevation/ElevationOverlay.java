/*
 * Reads the overlay switch, overlay color, surface color and screen density from the theme once at
 * construction, then uses them to tint colors by elevation. calculateOverlayAlpha turns an
 * elevation in pixels into an alpha, compositeOverlay blends the overlay color at that alpha onto
 * the opaque base color, and compositeOverlayIfNeeded does this only when overlays are enabled and
 * the color is the theme surface.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import ui.theme.ThemeColors;

/**
 * Computes the color of an overlay composited onto a surface to indicate its elevation.
 */
public class ElevationOverlay {
    private final boolean enabled;
    private final int elevationOverlayColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlay(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(
                context, R.attr.elevationOverlayEnabled, false);
        this.elevationOverlayColor = ThemeColors.resolveAttrData(
                context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = ThemeColors.resolveAttrData(
                context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    private boolean isThemeSurfaceColor(@ColorInt int color) {
        // The color is compared with its alpha forced to 255, so a translucent copy of an opaque
        // surface color still matches.
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        // Non-positive density or elevation gives no tint, and the density check also keeps the
        // division below from dividing by zero.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0f;
        }
        // Alpha grows logarithmically with the elevation in dp and is capped at 1.
        float elevationDp = elevation / displayDensity;
        // For example, 8 px at density 2 is 4 dp, ln(5) is about 1.61, times 4.5 plus 2 gives
        // about 9.24, so the alpha is about 0.092.
        float alphaFraction = (float) Math.log1p(elevationDp) * 4.5f + 2f;
        return Math.min(alphaFraction / 100f, 1f);
    }

    public int compositeOverlay(@ColorInt int baseColor, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);
        int baseAlpha = Color.alpha(baseColor);
        // Blend on the opaque color, then restore the original alpha.
        int baseOpaque = ColorUtils.setAlphaComponent(baseColor, 255);
        int overlayOpaque = ThemeColors.blendWithAlpha(baseOpaque, elevationOverlayColor, alpha);
        int compositeOpaque = overlayOpaque;
        return ColorUtils.setAlphaComponent(compositeOpaque, baseAlpha);
    }

    public int compositeOverlayIfNeeded(@ColorInt int backgroundColor, float elevation) {
        return enabled && isThemeSurfaceColor(backgroundColor)
                ? compositeOverlay(backgroundColor, elevation)
                : backgroundColor;
    }

    public int compositeThemeSurfaceOverlay(float elevation) {
        return compositeOverlayIfNeeded(surfaceColor, elevation);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
