/*
 * Reads screen size and density from the app's display metrics to spot small screens and to
 * convert dp to pixels.
 */
package com.jy.base.util;

import android.util.DisplayMetrics;

import com.jy.base.BaseApp;

public class DisplayUtils {

    public static boolean isSmallScreen() {
        DisplayMetrics metrics = BaseApp.getInstance().getResources().getDisplayMetrics();
        return metrics.widthPixels < 500 || metrics.heightPixels < 900;

    }

    public static int getScreenWidth() {
        return BaseApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Adds 0.5 before truncating to round: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // becomes 28.
        return (int) (dp * BaseApp.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
