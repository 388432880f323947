package com.dallevex.boardgame.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
    private double durationScale = 1.0;
    public ScaledScroller(Context context, Interpolator i) {
        super(context, i);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    /**
     * The scaled duration is truncated to int. Example: 250 ms at scale 2.0 gives 500 ms; 3 ms at
     * 0.5 gives 1.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the duration of every scroll
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
