/*
 * Static conversions based on the current display metrics.
 */
package util;

import android.content.Context;

/**
 * Converts dp to pixels and reads the screen size.
 */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        // density is pixels per dp: at 2.0, 16 dp gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
