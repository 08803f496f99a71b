/*
 * Static helpers for Android colors: they resolve theme attributes through Material's utilities,
 * scale alpha, test lightness and composite one color over another. blendViewColors chains these:
 * it resolves two attributes from a view's theme, fades the second and lays it over the first.
 */
package ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public abstract class ThemeColors {

    public static int withAlpha(int color, int alpha) {
        int originalAlpha = Color.alpha(color);

        // Scales the existing alpha instead of replacing it: alpha 200 with alpha 128 gives
        // 200·128/255 = 100 after integer division.
        return ColorUtils.setAlphaComponent((color), (originalAlpha * alpha) / 255);
    }

    public static int resolveAttrData(Context context, int resId, int defaultColor) {
        var typedValue = MaterialAttributes.resolve(context, resId);

        // Returns the raw data of the resolved value, which is a color only when the attribute
        // holds one; defaultColor is used when the attribute is not found.
        return typedValue != null ? typedValue.data : defaultColor;
    }

    public static int resolveColorByName(Context context, int resId, String key) {
        // Unlike resolveAttrData, a missing attribute makes MaterialColors throw, with key
        // included in the error message.
        return MaterialColors.getColor(context, resId, key);
    }

    public static int resolveViewColor(View view, int resId) {
        return MaterialColors.getColor(view, resId);
    }

    public static int resolveViewAttr(View view, int resId, int defaultColor) {
        return resolveAttrData(view.getContext(), resId, defaultColor);
    }

    public static boolean isLight(int color) {
        // Only the exact value 0 is excluded up front; any other color, however translucent, needs
        // luminance above 0.5.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int overlay(int toolbarColor, int statusBarColor) {
        return ColorUtils.compositeColors(statusBarColor, toolbarColor);
    }

    public static int blendWithAlpha(int color, int alphaColor, float alpha) {
        var originalColor = alphaColor;
        // Multiplies the overlay's own alpha by the float and rounds, so alpha 255 with 0.4 gives
        // 102, before compositing over color.
        var result = ColorUtils.setAlphaComponent(alphaColor, Math.round(Color.alpha(originalColor) * alpha));

        return overlay(color, result);
    }

    public static int blendViewColors(View view, int toolbarColorRes, int statusBarColorRes, float alpha) {
        return blendWithAlpha(resolveViewColor(view, toolbarColorRes),
                resolveViewColor(view, statusBarColorRes), alpha);
    }
}
