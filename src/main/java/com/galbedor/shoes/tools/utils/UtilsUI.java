/*
 * Converts screen pixels to density-independent pixels for the context's display.
 */
package com.galbedor.shoes.tools.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UtilsUI {

    public static float convertPixelsToDp(float px, Context context) {
        // Divides by densityDpi / 160 in float, so 300 px at 480 dpi gives 300 / 3 = 100 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
