/*
 * Scales each ViewPager page by its offset from the center. The position is clamped to [-1, 1] and
 * scale = 0.6 + 0.4 × (1 − |position|), so 0 gives 1.0, ±0.5 gives 0.8 and ±1 gives 0.6.
 */
package com.dallevex.boardgame.ui.widget;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }
        float scale = ((position < 0) ? (1 + position) : (1 - position)) * (1f-0.6f) + 0.6f;
        view.setScaleX(scale);
        view.setScaleY(scale);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 19) {
            view.getParent().requestLayout();
        }
    }
}
