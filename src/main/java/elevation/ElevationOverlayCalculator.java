/*
 * Blends a theme overlay colour into surface colours so that raised surfaces look lighter, and the
 * overlay grows stronger with elevation. The context constructor reads the switch, the overlay,
 * accent and surface colours, and the density from the theme, and passes them to the value
 * constructor. overlayIfSurface acts as the gate, and compositeColor blends using the alpha from
 * calculateOverlayAlpha.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayCalculator {

    private static final float FORMULA_MULTIPLIER = 4.5f;

    private static final float FORMULA_OFFSET = 2.0f;

    /**
     * Rounds to 5, the alpha out of 255 used for the accent layer.
     */
    private static final int OVERLAY_ACCENT_COLOR_ALPHA = ((int) Math.round(5.1000000000000005d));

    private final boolean enabled;

    private final int overlayColor;

    private final int accentColor;

    private final int surfaceColor;

    private final float displayDensity;

    public ElevationOverlayCalculator(Context context) {
        // Theme attributes that are missing fall back to false and colour 0; an accent of 0 later
        // skips the accent layer.
        this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false), MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0), MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0), MaterialColors.getColor(context, R.attr.colorSurface, 0), context.getResources().getDisplayMetrics().density);
    }

    private boolean isThemeSurfaceColor(int color) {
        // The input's alpha is forced to 255 before the comparison, so a translucent surface
        // colour still matches; the stored surface colour is compared as it is.
        return ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor;
    }

    public float calculateOverlayAlpha(float elevation) {
        float density = this.displayDensity;
        // Zero or negative elevation, or an unusable density, gives no overlay and keeps the
        // division and log1p in range.
        if (density <= 0.0f || elevation <= 0.0f) {
            return 0.0f;
        }
        // Elevation is converted to dp first: 8 px at density 2 is 4, log1p(4) ≈ 1.609, times 4.5
        // plus 2 gives about 9.24, so alpha ≈ 0.092, capped at 1.
        return Math.min(((((float) Math.log1p((double) (elevation / density))) * FORMULA_MULTIPLIER) + FORMULA_OFFSET) / 100.0f, 1.0f);
    }

    public int compositeColor(int color, float elevation) {
        float calculateOverlayAlpha = calculateOverlayAlpha(elevation);
        // The original alpha is kept so it can be put back after layering on an opaque copy.
        int alpha = Color.alpha(color);
        int blended = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.overlayColor, calculateOverlayAlpha);
        if (calculateOverlayAlpha > 0.0f) {
            int accent = this.accentColor;
            if (accent != 0) {
                // The accent tint is added only when some overlay was applied.
                blended = MaterialColors.layer(blended, ColorUtils.setAlphaComponent(accent, OVERLAY_ACCENT_COLOR_ALPHA));
            }
        }
        return ColorUtils.setAlphaComponent(blended, alpha);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int overlayIfSurface(int color, float elevation) {
        return (this.enabled && isThemeSurfaceColor(color)) ? compositeColor(color, elevation) : color;
    }

    public ElevationOverlayCalculator(boolean enabled, int overlayColor, int accentColor, int surfaceColor, float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }
}
