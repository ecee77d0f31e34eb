/*
 * Stand-in for the core SDK's FYDrawableUtil (the maker's core SDK can't be had): a rounded
 * outline in the given colour, its stroke width and corner radius in dp.
 */
package com.brivania.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class FYDrawableUtil {

    public static Drawable getDrawable(Context context, int strokeDp, int radiusDp, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radiusDp * density);
        drawable.setStroke(Math.round(strokeDp * density), color);
        return drawable;
    }
}
