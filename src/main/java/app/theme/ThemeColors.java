/*
 * Turns theme attributes into colors or color state lists, and mixes colors with androidx
 * ColorUtils. Every lookup goes through MaterialAttributes.resolve. resolveColor and
 * resolveColorStateList then read the referenced resource when resourceId is nonzero, and the
 * inline data otherwise. Some getters return a fallback when the attribute does not resolve.
 * Others go through resolveTypedValueOrThrow and throw an IllegalArgumentException that names the
 * caller and the attribute.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {
    /**
     * The given alpha scales the color's existing alpha instead of replacing it, using integer
     * division. For example, a color with alpha 200 and an alpha of 128 gives 200 * 128 / 255 =
     * 100.
     */
    public static int withAlpha(int color, int alpha) {
        // Adjust the alpha of a color
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    /**
     * Returns fallbackColor only when MaterialAttributes.resolve gives null. Otherwise the
     * attribute is resolved as a color.
     */
    public static int getThemeColor(Context context, int attrib, int fallbackColor) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrib);
        if (typedValue != null) {
            return resolveColor(context, typedValue);
        } else {
            return fallbackColor;
        }
    }

    /**
     * There is no fallback here, so the attribute must resolve or resolveTypedValueOrThrow throws.
     */
    public static int getThemeColorByName(Context context, int attrib, String name) {
        TypedValue typedValue = resolveTypedValueOrThrow(context, attrib, name);
        return resolveColor(context, typedValue);
    }

    public static int getViewColor(View view, int attrib) {
        TypedValue typedValue = resolveTypedValueOrThrow(view, attrib);
        return resolveColor(view.getContext(), typedValue);
    }

    /**
     * Resolves through the view's context and falls back, where getViewColor throws.
     */
    public static int getViewColorOrDefault(View view, int attrib, int fallbackColor) {
        return getThemeColor(view.getContext(), attrib, fallbackColor);
    }

    /**
     * Falls back both when the attribute does not resolve and when resolveColorStateList yields
     * null.
     */
    public static ColorStateList getThemeColorStateList(Context context, int attrib, ColorStateList fallbackColor) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrib);
        ColorStateList colorStateList = typedValue != null ? resolveColorStateList(context, typedValue) : null;
        return colorStateList != null ? colorStateList : fallbackColor;
    }

    /**
     * A color of 0 is reported as not light without computing luminance. Otherwise white has
     * luminance 1.0 and counts as light, while mid gray 0xFF808080 has about 0.22 and does not.
     */
    public static boolean isLightColor(int color) {
        if (color == 0) {
            return false;
        }
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * This method takes the background first, but ColorUtils.compositeColors takes the foreground
     * first, so the arguments are swapped when passed on.
     */
    public static int compositeColors(int background, int foreground) {
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    public static int blendColors(int color1, int color2, float alpha) {
        // alpha scales color2's own alpha, e.g. 255 * 0.4 rounds to 102, and that is then
        // composited onto color1.
        int overlay = androidx.core.graphics.ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * alpha));
        return compositeColors(color1, overlay);
    }

    /**
     * Both attributes must resolve on the view's theme, or getViewColor throws. attrib1 supplies
     * the base color.
     */
    public static int blendThemeColors(View view, int attrib1, int attrib2, float alpha) {
        return blendColors(getViewColor(view, attrib1), getViewColor(view, attrib2), alpha);
    }

    /**
     * A nonzero resourceId means the attribute points at a color resource, which ContextCompat
     * loads for this context. Otherwise data already holds the ARGB value.
     */
    private static int resolveColor(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0 ? androidx.core.content.ContextCompat.getColor(context, typedValue.resourceId) : typedValue.data;
    }

    private static ColorStateList resolveColorStateList(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0 ?
            androidx.core.content.ContextCompat.getColorStateList(context, typedValue.resourceId) :
            ColorStateList.valueOf(typedValue.data);
    }

    private static TypedValue resolveTypedValueOrThrow(View view, int attrib) {
        return resolveTypedValueOrThrow(view.getContext(), attrib, view.getClass().getCanonicalName());
    }

    /**
     * The message names the caller and the attribute's resource name, so a missing theme attribute
     * can be traced.
     */
    private static TypedValue resolveTypedValueOrThrow(Context context, int attrib, String name) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attrib);
        if (typedValue == null) {
            throw new IllegalArgumentException(name + " requires a value for the "
                    + context.getResources().getResourceName(attrib) + " attribute in the theme");
        }
        return typedValue;
    }
}
