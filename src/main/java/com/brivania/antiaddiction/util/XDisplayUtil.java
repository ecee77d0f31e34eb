/*
 * Converts dp to whole pixels by the display density, rounding: 10.3 dp at density 2 gives 21.
 */
package com.brivania.antiaddiction.util;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class XDisplayUtil {

    public static int dpToPxInt(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
