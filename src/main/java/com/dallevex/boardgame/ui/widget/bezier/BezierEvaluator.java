/*
 * Computes positions along straight or Bézier segments for property animation. evaluate casts the
 * animator's start and end values to ControlPoint and hands them to interpolate, which picks the
 * formula from the end point's type and reads the control coordinates from the end point only.
 */
package com.dallevex.boardgame.ui.widget.bezier;

import android.animation.TypeEvaluator;

public class BezierEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        return interpolate(t, (ControlPoint) startValue, (ControlPoint) endValue);
    }

    /**
     * The end point decides the segment: type 3 is cubic with ctrl1 and ctrl2, type 2 is quadratic
     * with ctrl1, type 1 is linear, and any other type jumps to the end point. Example, type 1
     * from (0,0) to (10,20) at t 0.5 gives (5,10). The result is always built with type 0.
     */
    public ControlPoint interpolate(float t, ControlPoint startValue, ControlPoint endValue) {
        // f weights the start point: at t 0 the start point has full weight, at t 1 the end point
        // does.
        final float f = 1.0f - t;

        float x;
        float y;
        if (endValue.type == 3) {//三次贝塞尔函数
            x = (startValue.x * f * f * f) + (3 * endValue.ctrl1X * t * f * f) + (3 * endValue.ctrl2X * t * t * f) + (endValue.x * t * t * t);
            y = (startValue.y * f * f * f) + (3 * endValue.ctrl1Y * t * f * f) + (3 * endValue.ctrl2Y * t * t * f) + (endValue.y * t * t * t);
        } else if (endValue.type == 2) {//二次贝塞尔函数
            x = (f * f * startValue.x) + (2 * t * f * endValue.ctrl1X) + (t * t * endValue.x);
            y = (f * f * startValue.y) + (2 * t * f * endValue.ctrl1Y) + (t * t * endValue.y);
        } else if (endValue.type == 1) {//直线
            x = startValue.x + (endValue.x - startValue.x) * t;
            y = startValue.y  + (endValue.y - startValue.y) * t;
        } else {
            x = endValue.x;
            y = endValue.y;
        }

        return ControlPoint.of(x, y);
    }
}
